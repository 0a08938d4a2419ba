/*
 * Drives the tablet Home screen against a CameraDevice served from DeviceRig.DATA and checks what
 * the app stores and shows as the Wi-Fi changes. Each test starts a device with a given serial and
 * builds Home, either through MainActivity or directly. It then polls the main looper with
 * DeviceRig.await until the expected state appears or the time runs out. The CameraData singleton
 * and the device outlive a single test, so tearDown drops the camera and stops the device after
 * each one.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CameraDevice;

/** Home connects to the camera device (the stand-in) on its Wi-Fi and shows the connection. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CameraConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraDevice device;

    /**
     * dropCamera runs even when no device was started; device stays null if a test fails before
     * startDevice returns, hence the check.
     */
    @After
    public void tearDown() {
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /**
     * Returns the resource id that the icon's current drawable was loaded from, taken from the
     * Robolectric shadow, so it can be compared with R.drawable ids.
     */
    private int wifiIcon(ImageView icon) {
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts the device's received requests that end in GET_VAR:SERIAL; a rise after a Wi-Fi
     * change shows that the app opened a new connection and asked for the serial again.
     */
    private long serialAsks() {
        return device.received().stream().filter(s -> s.endsWith("GET_VAR:SERIAL")).count();
    }

    @Test
    public void homeConnectsStoresTheDeviceAndShowsWhenItGoes() throws Exception {
        device = DeviceRig.startDevice(DeviceRig.SERIAL);
        // startDevice already joined ASL_0001; joining another name here makes the later switch
        // back to ASL_0001 a real change of network.
        DeviceRig.joinWifi("ASL_0002");
        DeviceRig.pastFirstRun();
        TabletHomeActivity home = (TabletHomeActivity) DeviceRig.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        final ImageView icon = (ImageView) home.findViewById(R.id.main_menu_wifi);

        // Home stores a current device only after it has connected, so the checks below read what
        // that connection stored; it gets up to 5 seconds.
        assertTrue(await(() -> LitePreference.getCurrentDevice(app) != null, 5000));
        assertEquals("1.0.0", CameraData.getInstance().getCameraVersion());
        assertEquals(DeviceRig.SERIAL, LitePreference.getDeviceInfoList(app).get(0).getOrgSerialNumber());
        File whiteCal = new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist/whitecal.jpg");
        // The white calibration picture is compared by length with the device's data file, showing
        // it was copied whole to external storage.
        assertEquals(new File(DeviceRig.DATA, "white_cal.jpg").length(), whiteCal.length());
        assertTrue(await(() -> wifiIcon(icon) == R.drawable.ic_wifi_on_skin, 2000));
        final String notice = home.getString(R.string.DeviceConnectMessageAmway) + "\n" + home.getString(R.string.DeviceRegistDescriptionAmway);
        assertTrue(await(() -> notice.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 2000));

        // The tablet switches to the device's other Wi-Fi name: the app closes its connection, opens
        // a new one and still holds the device. ASL_0001 last, as LiteCamera keeps the name in a static.
        long asked = serialAsks();
        DeviceRig.joinWifi("ASL_0001");
        assertTrue(await(() -> serialAsks() > asked && LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 3000));
        assertEquals(DeviceRig.SERIAL, LitePreference.getCurrentDevice(app).getOrgSerialNumber());

        // The device goes off, and its Wi-Fi with it.
        device.stop();
        DeviceRig.joinWifi("HomeNet");
        // With the device stopped and a network not named ASL_ joined, Home must show the off icon
        // within 3 seconds.
        assertTrue(await(() -> wifiIcon(icon) == R.drawable.ic_wifi_off, 3000));
    }

    @Test
    public void deviceOfAnotherCompanyBringsHomeBackLockedWithTheUnsuitableNotice() throws Exception {
        // The test name treats this A serial as another company's device; RUNNING_MODE 0 and
        // IS_MANUAL_OK are stored before Home is built, because Home reads them when it starts.
        device = DeviceRig.startDevice("A1DAAEFBC00001X");
        LitePreference.setInt(app, LitePreference.PrefKey.RUNNING_MODE, 0);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
        final TabletHomeActivity home = Robolectric.buildActivity(TabletHomeActivity.class).setup().get();
        // Home answers the device by starting a screen again; that intent is rebuilt as a second
        // Home, running type 3 is left behind, and the locked Home shows the InsuitableDevice
        // message.
        assertTrue(await(() -> shadowOf(home).peekNextStartedActivity() != null, 5000));
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(3, ConnectActivity.getRunningType(app));
        TabletHomeActivity locked = Robolectric.buildActivity(TabletHomeActivity.class, again).setup().get();
        assertEquals(locked.getString(R.string.InsuitableDevice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
