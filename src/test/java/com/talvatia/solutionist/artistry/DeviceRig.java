package com.talvatia.solutionist.artistry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.talvatia.solutionist.artistry.activity.MainActivity;
import com.talvatia.solutionist.artistry.activity.SettingActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraDevice;

/** Test rig around the camera device stand-in (stubs/device): the phone's Wi-Fi and waiting. */
public final class DeviceRig {
    public static final File DATA = new File("stubs/device/data");
    public static final String SERIAL = "K1DAAEFBC00001X";

    private DeviceRig() {
    }

    /** The phone joins the Wi-Fi network ssid (the device's own AP is named ASL_...). */
    public static void joinWifi(String ssid) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setLinkSpeed(65);
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Drops a camera that an earlier test left (CameraData is a singleton), so that Home makes a new one. */
    public static void dropCamera() {
        LiteCamera camera = CameraData.getInstance().getCameraInstance();
        if (camera != null) camera.clear();
        CameraData.getInstance().setCameraInstance(null);
    }

    /** Starts the device stand-in with this serial, points the app at it and joins its Wi-Fi (ASL_0001). */
    public static CameraDevice startDevice(String serial) throws IOException {
        dropCamera();
        CameraDevice device = new CameraDevice(serial, DATA).start();
        device.pointAppAt(RuntimeEnvironment.getApplication());
        joinWifi("ASL_0001");
        return device;
    }

    /** The first run is behind the user: language chosen, permissions allowed, terms accepted. */
    public static void pastFirstRun() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
    }

    /** The device SERIAL of this sub-vendor as the only and current one. Certification state 1 is the test's own doing. */
    public static void storeCertified(String subVendor) {
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfo info = new DeviceInfo(SERIAL, 1, 1, null);
        info.setSubVendor(subVendor);
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Arrays.asList(info)));
        LitePreference.setCurrentDevice(app, info);
    }

    /** Builds the screen that {@code from} started last, with its intent, up to resumed. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** MainActivity, then Home, then Settings from the main menu. */
    public static SettingActivity openSettings() throws Exception {
        Activity home = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        home.findViewById(R.id.main_menu_settings).performClick();
        return (SettingActivity) next(home);
    }

    /** Runs the main looper until condition holds; false after ms. */
    public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }
}
