/*
 * Decodes a fixed-layout device serial string into company, product, model, model type, production
 * date and a numeric serial, and carries certification, version, update and access-point details
 * with it. Both the string constructor and the JSON constructor pass the serial to
 * parseSericalInfo, which slices it by position and hands each slice to a lookup method that fills
 * the matching field. toJSONObject writes the raw serial and the plain fields under the Key names.
 * The JSON constructor reads them back and rebuilds every decoded field from the serial. Unmatched
 * codes fall back to default values rather than raising errors.
 */
package com.talvatia.solutionist.artistry.base;

import android.text.TextUtils;

import com.talvatia.solutionist.artistry.utils.Log;

import java.util.Date;

import org.json.JSONObject;

public class DeviceInfo {
    private String mCompany = null;
    private String mProduct = null;
    private String mModel = null;
    private Date mProductDate = null;
    /**
     * The value -1 means the serial part was missing, too short or not all digits.
     */
    private int mSerial = -1;
    private String mCheckStr = null;
    private int mCertificationState = -1;
    /**
     * Fifteen zeros, the same placeholder that parseSericalInfo substitutes for an empty or
     * invalid serial.
     */
    private String mOrgSerialNumber = "000000000000000";
    private int mVersion = -1;
    private boolean mIsNeedUpdate = false;
    private String mDownloadURL = null;
    private boolean mIsUnknownDevice = false;
    /**
     * Stays FULL until parseModel assigns a type.
     */
    private ModelType mModelType = ModelType.FULL;
    private boolean mIsUseSkin = false;
    private boolean mIsUseHair2 = false;
    private boolean mIsUseHair3 = false;
    private String mApName = null;
    private String mSubVendor = null;

    public enum ModelType {
        SKIN,
        HAIR,
        HAIR2,
        HAIR3,
        FULL
    }

    //기기 시리얼 번호에 대한 정보를 가지고 있다.
    public DeviceInfo(String serialNumber, int certification, int version, String apName) {
        // An empty or shorter serial leaves every field at its default, including certification,
        // version and AP name; 15 characters covers the highest slice end of 14 used by
        // parseSericalInfo.
        if (!TextUtils.isEmpty(serialNumber) && serialNumber.length() >= 15) {
            parseSericalInfo(serialNumber);
            setCertificationState(certification);
            setVersion(version);
            mApName = apName;
        }
    }

    public DeviceInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // getString throws when the key is absent, so JSON without a serial lands in the catch
            // with all fields at their defaults. There is no length check here, so a serial
            // shorter than 14 characters throws from substring, is also caught, and leaves
            // whatever was already set.
            String serialNumber = json.getString(Key.SERAIL);
            if (serialNumber != null) {
                parseSericalInfo(serialNumber);
                // Each optional key is read only when present, which matches toJSONObject leaving
                // out keys whose value is null.
                if (json.has(Key.CERTIFICATION)) {
                    setCertificationState(json.getInt(Key.CERTIFICATION));
                }
                if (json.has(Key.VERSION)) {
                    setVersion(json.getInt(Key.VERSION));
                }

                if (json.has(Key.NEED_UPDATE)) {
                    setNeedUpdate(json.getBoolean(Key.NEED_UPDATE));
                }

                if (json.has(Key.DOWNURL)) {
                    setDownloadURL(json.getString(Key.DOWNURL));
                }

                if (json.has(Key.AP_NAME)) {
                    mApName = json.getString(Key.AP_NAME);
                }

                if (json.has(Key.SUB_VENDOR)) {
                    mSubVendor = json.getString(Key.SUB_VENDOR);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DeviceInfo(String serialNumber, String apName) {
        // Certification -1 equals CertificationState.Unknown, and the version starts at 0.
        this(serialNumber, -1, 0, apName);
    }

    private void parseSericalInfo(String serialNumber) {
        // An empty or INVALID_INDEX serial becomes fifteen zeros so the substrings below still
        // succeed, and the device is flagged unknown.
        if (TextUtils.isEmpty(serialNumber) || serialNumber.equals("INVALID_INDEX")) {
            serialNumber = "000000000000000";
            setUnknownDevice(true);
        } else {
            setUnknownDevice(false);
        }
        setOrgSerialNumber(serialNumber);
        // Positions 0-1 hold the company, 2 the product, 3 the model, 4-8 the production date and
        // 9-13 the serial number. parseCompany runs after the unknown flag is set, so a company
        // code of 00 turns the flag back on even when the serial was not empty.
        mCompany = parseCompany(serialNumber.substring(0, 2));
        mProduct = parseProductName(serialNumber.substring(2, 3));
        mModel = parseModel(serialNumber.substring(3, 4));
        mProductDate = parseProductDate(serialNumber.substring(4, 9));
        mSerial = parseSerialNumber(serialNumber.substring(9, 14));

        Log.v("PARSE", "mCompany : " + mCompany + ", str : " + serialNumber.substring(0, 2));
        Log.v("PARSE", "mProduct : " + mProduct + ", str : " + serialNumber.substring(2, 3));
        Log.v("PARSE", "mModel : " + mModel + ", str : " + serialNumber.substring(3, 4));
        Log.v("PARSE", "mProductDate : " + mProductDate + ", str : " + serialNumber.substring(4, 9));
        Log.v("PARSE", "mSerial : " + mSerial + ", str : " + serialNumber.substring(9, 14));
    }

    public String getApName() {
        return mApName;
    }

    public String getSubVendor() {
        // An empty or unset sub-vendor reads as a fixed default, while toJSONObject writes the raw
        // field.
        return TextUtils.isEmpty(mSubVendor) ? "Korea" : mSubVendor;
    }

    private String parseCompany(String id) {
        String company = null;
        // Codes compare case-insensitively, so A1 and a1 both match. The code 00 yields UNKNOWN
        // and flags the device unknown, any other unmatched code gives an empty string, and a null
        // or one-character id returns null.
        if (!TextUtils.isEmpty(id) && id.length() >= 2) {
            if ("a1".equalsIgnoreCase(id)) {
                company = "TALVATIA(International)";
            } else if ("b1".equalsIgnoreCase(id)) {
                company = "KERASTASE";
            } else if ("c1".equalsIgnoreCase(id)) {
                company = "VICHY";
            } else if ("d1".equalsIgnoreCase(id)) {
                company = "HR";
            } else if ("e1".equalsIgnoreCase(id)) {
                company = "BIOTHERM";
            } else if ("f1".equalsIgnoreCase(id)) {
                company = "DRV SA";
            } else if ("g1".equalsIgnoreCase(id)) {
                company = "SHISEIDO";
            } else if ("h1".equalsIgnoreCase(id)) {
                company = "SKINOSCOPE";
            } else if ("i1".equalsIgnoreCase(id)) {
                company = "Panttene[P&G]";
            } else if ("a2".equalsIgnoreCase(id)) {
                company = "TALVATIA(Domestic)";
            } else if ("b2".equalsIgnoreCase(id)) {
                company = "Innisfree";
            } else if ("c2".equalsIgnoreCase(id)) {
                company = "Ayunche";
            } else if ("d2".equalsIgnoreCase(id)) {
                company = "Hi-Tech Korea";
            } else if ("e2".equalsIgnoreCase(id)) {
                company = "Create";
            } else if ("f2".equalsIgnoreCase(id)) {
                company = "Enforet";
            } else if ("g2".equalsIgnoreCase(id)) {
                company = "LG Household & HealthCare";
            } else if ("k1".equalsIgnoreCase(id)) {
                company = "Artistry";
            } else {
                if ("00".equalsIgnoreCase(id)) {
                    company = "UNKNOWN";
                    setUnknownDevice(true);
                } else {
                    company = "";
                }
            }
        }
        return company;
    }


    private String parseProductName(String id) {
        String productName = null;
        // Product codes are single upper-case letters matched case-sensitively; an unmatched
        // letter gives UNKNOWN and an empty id gives null.
        if (!TextUtils.isEmpty(id)) {
            if ("A".equals(id)) {
                productName = "APM";
            } else if ("B".equals(id)) {
                productName = "ASNII";
            } else if ("C".equals(id)) {
                productName = "APSII";
            } else if ("D".equals(id)) {
                productName = "ASL";
            } else if ("E".equals(id)) {
                productName = "ASI";
            } else if ("F".equals(id)) {
                productName = "API";
            } else if ("G".equals(id)) {
                productName = "ASW";
            } else if ("H".equals(id)) {
                productName = "ASG";
            } else if ("I".equals(id)) {
                productName = "AMC";
            } else {
                productName = "UNKNOWN";
            }
        }
        return productName;
    }

    private String parseModel(String id) {
        String model = null;
        if (!TextUtils.isEmpty(id)) {
            // The type is reset first, so the codes D, G, K and L and any unmatched code end as
            // FULL. An empty id skips this block, returns null and leaves the previous type in
            // place.
            mModelType = ModelType.FULL;
            if ("A".equals(id)) {
                mModelType = ModelType.SKIN;
                model = "100";
            } else if ("B".equals(id)) {
                mModelType = ModelType.HAIR2;
                model = "200";
            } else if ("C".equals(id)) {
                mModelType = ModelType.HAIR;
                model = "200F";
            } else if ("D".equals(id)) {
                model = "201";
            } else if ("E".equals(id)) {
                mModelType = ModelType.HAIR2;
                model = "202";
            } else if ("F".equals(id)) {
                mModelType = ModelType.HAIR3;
                model = "203";
            } else if ("G".equals(id)) {
                model = "204";
            } else if ("H".equals(id)) {
                mModelType = ModelType.HAIR;
                model = "223";
            } else if ("I".equals(id)) {
                mModelType = ModelType.HAIR2;
                model = "224";
            } else if ("J".equals(id)) {
                mModelType = ModelType.HAIR3;
                model = "234";
            } else if ("K".equals(id)) {
                model = "300";
            } else if ("L".equals(id)) {
                model = "300F";
            } else {
                mModelType = ModelType.FULL;
                model = "UNKNOWN";
            }
        }
        return model;
    }

    /**
     * Reflects the last parseModel call, or FULL when no serial was decoded.
     */
    public ModelType getModelType() {
        return mModelType;
    }

    private Date parseProductDate(String id) {
        Date date = null;
        if (!TextUtils.isEmpty(id) && id.length() >= 5) {
            // The date starts from the current time, and its time of day stays as it was. The day
            // is set to 1 before the year and month change, so the lenient Date does not roll into
            // the next month when today is the 31st and the target month is shorter.
            date = new Date();
            date.setDate(1);
            // The year is 2000, plus ten times the first letter's position (A=1 to I=9), plus the
            // second letter's position; any other letter adds 0. Example BFCAE: the year is 2000 +
            // 20 + 6, month C gives index 2, and day letters A then E give 10 + 5 = 15.
            int year = 2000;
            String char1 = id.substring(0, 1);
            if ("A".equals(char1)) {
                year = year + 10;
            } else if ("B".equals(char1)) {
                year = year + 20;
            } else if ("C".equals(char1)) {
                year = year + 30;
            } else if ("D".equals(char1)) {
                year = year + 40;
            } else if ("E".equals(char1)) {
                year = year + 50;
            } else if ("F".equals(char1)) {
                year = year + 60;
            } else if ("G".equals(char1)) {
                year = year + 70;
            } else if ("H".equals(char1)) {
                year = year + 80;
            } else if ("I".equals(char1)) {
                year = year + 90;
            } else {
                // default
                year = year + 0;
            }
            char1 = id.substring(1, 2);
            if ("A".equals(char1)) {
                year = year + 1;
            } else if ("B".equals(char1)) {
                year = year + 2;
            } else if ("C".equals(char1)) {
                year = year + 3;
            } else if ("D".equals(char1)) {
                year = year + 4;
            } else if ("E".equals(char1)) {
                year = year + 5;
            } else if ("F".equals(char1)) {
                year = year + 6;
            } else if ("G".equals(char1)) {
                year = year + 7;
            } else if ("H".equals(char1)) {
                year = year + 8;
            } else if ("I".equals(char1)) {
                year = year + 9;
            } else {
                // default
                year = year + 0;
            }
            // setYear takes the year minus 1900.
            date.setYear(year - 1900);
            char1 = id.substring(2, 3);
            // Month letters A to L map to indices 0 to 11; any other letter keeps the current
            // month.
            if ("A".equals(char1)) {
                date.setMonth(0);
            } else if ("B".equals(char1)) {
                date.setMonth(1);
            } else if ("C".equals(char1)) {
                date.setMonth(2);
            } else if ("D".equals(char1)) {
                date.setMonth(3);
            } else if ("E".equals(char1)) {
                date.setMonth(4);
            } else if ("F".equals(char1)) {
                date.setMonth(5);
            } else if ("G".equals(char1)) {
                date.setMonth(6);
            } else if ("H".equals(char1)) {
                date.setMonth(7);
            } else if ("I".equals(char1)) {
                date.setMonth(8);
            } else if ("J".equals(char1)) {
                date.setMonth(9);
            } else if ("K".equals(char1)) {
                date.setMonth(10);
            } else if ("L".equals(char1)) {
                date.setMonth(11);
            }

            // The day is ten times the fourth letter's position (A to C) plus the fifth letter's
            // position. If both letters miss, day 0 makes the lenient Date roll back to the last
            // day of the previous month.
            int day = 0;
            char1 = id.substring(3, 4);
            if ("A".equals(char1)) {
                day = day + 10;
            } else if ("B".equals(char1)) {
                day = day + 20;
            } else if ("C".equals(char1)) {
                day = day + 30;
            } else {
                day = day + 0;
            }
            char1 = id.substring(4, 5);
            if ("A".equals(char1)) {
                day = day + 1;
            } else if ("B".equals(char1)) {
                day = day + 2;
            } else if ("C".equals(char1)) {
                day = day + 3;
            } else if ("D".equals(char1)) {
                day = day + 4;
            } else if ("E".equals(char1)) {
                day = day + 5;
            } else if ("F".equals(char1)) {
                day = day + 6;
            } else if ("G".equals(char1)) {
                day = day + 7;
            } else if ("H".equals(char1)) {
                day = day + 8;
            } else if ("I".equals(char1)) {
                day = day + 9;
            } else {
                day = day + 0;
            }
            date.setDate(day);
        }
        return date;
    }

    private int parseSerialNumber(String id) {
        // 존재 하지 않는 값을 -1로 둔다.
        int serialNumber = -1;
        // Five digits cannot overflow an int, and any non-digit character leaves the result at -1;
        // for example, 00042 gives 42.
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && id.length() >= 5) {
            serialNumber = Integer.parseInt(id);
        }
        return serialNumber;
    }

    public boolean checkValidSerialNumber(String serialNumber) {
        // Only emptiness is checked, not length or content.
        boolean ret = true;

        if (TextUtils.isEmpty(serialNumber)) {
            ret = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        // Returns the JSON form, which can be parsed back into a JSONObject and passed to the JSON
        // constructor.
        JSONObject json = toJSONObject();
        return json.toString();
    }


    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        try {
            // Decoded fields are not written, because the raw serial is enough to rebuild them.
            // Putting a null value removes the key in org.json, so an unset download URL, AP name
            // or sub-vendor is left out.
            json.put(Key.SERAIL, getOrgSerialNumber());
            json.put(Key.CERTIFICATION, getCertificationState());
            json.put(Key.VERSION, getVersion());
            json.put(Key.NEED_UPDATE, isNeedUpdate());
            json.put(Key.DOWNURL, getDownloadURL());
            json.put(Key.AP_NAME, mApName);
            json.put(Key.SUB_VENDOR, mSubVendor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getModel() {
        return mModel;
    }

    public Date getProductDate() {
        return mProductDate;
    }

    public int getSerial() {
        return mSerial;
    }

    public String getCheckStr() {
        return mCheckStr;
    }

    public int getCertificationState() {
        return mCertificationState;
    }

    public void setCertificationState(int certificationState) {
        this.mCertificationState = certificationState;
    }

    public String getOrgSerialNumber() {
        return mOrgSerialNumber;
    }

    public void setOrgSerialNumber(String orgSerialNumber) {
        this.mOrgSerialNumber = orgSerialNumber;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public boolean isUnknownDevice() {
        return mIsUnknownDevice;
    }

    public void setUnknownDevice(boolean isUnknownDevice) {
        this.mIsUnknownDevice = isUnknownDevice;
    }

    public boolean isNeedUpdate() {
        return mIsNeedUpdate;
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.mIsNeedUpdate = isNeedUpdate;
    }

    public String getDownloadURL() {
        return mDownloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.mDownloadURL = downloadURL;
    }

    public void setSubVendor(String subVendor) {
        mSubVendor = subVendor;
    }

    /**
     * These are the values kept in mCertificationState; -1 is also that field's default.
     */
    public class CertificationState {
        public static final int CertificationFailed = 0;
        public static final int CertificationComplete = 1;
        public static final int Unknown = -1;
    }

    /**
     * JSON key names shared by toJSONObject and the JSON constructor; renaming one stops
     * previously written JSON from being read back.
     */
    public class Key {
        public static final String SERAIL = "Serial";
        public static final String CERTIFICATION = "Cer";
        public static final String VERSION = "Ver";
        public static final String NEED_UPDATE = "Update";
        public static final String DOWNURL = "DownURL";
        public static final String AP_NAME = "AP_NAME";
        public static final String SUB_VENDOR = "SUB_VENDOR";

    }
}
