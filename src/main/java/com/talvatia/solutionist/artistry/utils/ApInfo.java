package com.talvatia.solutionist.artistry.utils;

/**
 * One Wi-Fi access point of the device's AP list: its SSID, encryption ("none", "psk", "psk2" or
 * "wep") and signal quality (out of 70).
 */
public class ApInfo {
    private String ssid;
    private String encryption;
    private String signalQuality;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getSignalQuality() {
        return signalQuality;
    }

    public void setSignalQuality(String signalQuality) {
        this.signalQuality = signalQuality;
    }

    @Override
    public String toString() {
        return "ApInfo[ssid=" + ssid + ", encryption=" + encryption + ", signalQuality=" + signalQuality + "]";
    }
}
