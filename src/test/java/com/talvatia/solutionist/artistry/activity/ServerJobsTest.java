/*
 * Runs the app's server jobs against local servers built on port 0 and reached through their
 * url(): a certification server whose refusal must leave the device uncertified, a product server
 * whose zip package must be unpacked into the device's product folder with thumbnails, and an
 * update server whose version makes both Home and Settings offer the store page. startedBefore
 * grants the permissions and marks first run, language and manual as done, so the app opens its
 * screens directly. storeDevices and certified build the stored device list, and the first device
 * stored becomes current. Each test stops its own server in finally, and the camera is dropped
 * both before and after every test.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.talvatia.solutionist.artistry.DeviceRig.next;
import static com.talvatia.solutionist.artistry.DeviceRig.openSettings;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.LitePreference.PrefKey;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CameraDevice;
import standin.CertificationServer;
import standin.ProductServer;
import standin.UpdateServer;

/** The server jobs from the program's start: activation (refused), product download, update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class ServerJobsTest {
    private static final String SERIAL = DeviceRig.SERIAL;
    /**
     * A second serial, so that two stored devices can be told apart in the list rows.
     */
    private static final String OTHER = "K1DAAEFBC00002X";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DeviceRig.dropCamera();
    }

    @Before
    public void startedBefore() {
        // Dropped before each test too, so a camera left by an earlier test cannot change the
        // connection state this test starts with.
        DeviceRig.dropCamera();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // These three flags let MainActivity skip its first-run, language and manual steps.
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
    }

    /** Stores the devices, the first one current. Certification state 1 is the test's own doing. */
    private void storeDevices(DeviceInfo... devices) {
        // Wrapped in an ArrayList for setDeviceInfoList; devices[0] becomes current, so at least
        // one device must be passed or the index throws.
        LitePreference.setDeviceInfoList(app, new ArrayList<DeviceInfo>(Arrays.asList(devices)));
        LitePreference.setCurrentDevice(app, devices[0]);
    }

    private static DeviceInfo certified(String serial, String downloadUrl) {
        // Built already certified, with needUpdate true so that a product download counts as due;
        // the download URL may be null.
        DeviceInfo info = new DeviceInfo(serial, 1, 1, null);
        info.setSubVendor("Thai");
        info.setNeedUpdate(true);
        info.setDownloadURL(downloadUrl);
        return info;
    }

    private static View row(Activity settings, int index, int id) {
        // Looks up a view inside the index-th row of the Settings device list; rows follow the
        // stored order.
        return ((ViewGroup) settings.findViewById(R.id.layout_device_list)).getChildAt(index).findViewById(id);
    }

    /** Waits for the next dialog and gives its message. */
    private static String dialogMessage() throws Exception {
        // Resetting first makes the await wait for a dialog shown after this call rather than
        // accept one already open.
        ShadowAlertDialog.reset();
        assertTrue(DeviceRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void refusedActivationLeavesTheAppLocked() throws Exception {
        // Built on port 0; the test expects it to refuse the activation.
        CertificationServer server = new CertificationServer(0);
        try {
            storeDevices(new DeviceInfo(SERIAL, "ASL_TEST"));
            LitePreference.setString(app, PrefKey.CERTIFICATION_SERVER, server.url());
            SettingActivity settings = openSettings();
            // The running type is 3 while the only stored device is uncertified, and it must still
            // be 3 after the refusal.
            assertEquals(3, ConnectActivity.getRunningType(app));
            assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_device_activation_layout).getVisibility());

            TextView action = (TextView) row(settings, 0, R.id.btn_action);
            assertEquals(settings.getString(R.string.GetAuth), action.getText().toString());
            // Reset before the click, so the dialog read afterwards must come from the activation
            // attempt.
            ShadowAlertDialog.reset();
            action.performClick();
            assertEquals(settings.getString(R.string.ConnectionFail), dialogMessage());

            assertEquals(3, ConnectActivity.getRunningType(app));
            // The current device and the list entry are stored separately, so both must keep
            // certification state 0.
            assertEquals(0, LitePreference.getCurrentDevice(app).getCertificationState());
            assertEquals(0, LitePreference.getDeviceInfoList(app).get(0).getCertificationState());
            assertFalse(settings.findViewById(R.id.setting_general).isEnabled());
            // The description is cut from " /" onward, leaving only the certification status to
            // compare.
            assertEquals(settings.getString(R.string.AuthUndone), ((TextView) row(settings, 0, R.id.txt_description)).getText().toString()
                    .replaceAll(" /.*", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void launcherStartAsksAgainAboutCertifiedDevicesOnlyWithAutoDownload() throws Exception {
        CertificationServer server = new CertificationServer(0);
        try {
            // SERIAL is certified and current, and OTHER is not certified.
            storeDevices(certified(SERIAL, null), new DeviceInfo(OTHER, "ASL_TEST"));
            LitePreference.setString(app, PrefKey.CERTIFICATION_SERVER, server.url());
            LitePreference.setBoolean(app, "AUTO_DOWNLOAD", false);
            // The first start, with AUTO_DOWNLOAD false, is finished at once; the request log
            // below shows it sent no request.
            next(Robolectric.buildActivity(MainActivity.class).setup().get()).finish();

            LitePreference.setBoolean(app, "AUTO_DOWNLOAD", true);
            next(Robolectric.buildActivity(MainActivity.class).setup().get());
            // The refusal is kept, as Settings' activation keeps it.
            // The list is stored before the current device: wait for both.
            assertTrue(DeviceRig.await(() -> LitePreference.getDeviceInfoList(app).get(0).getCertificationState() == 0
                    && LitePreference.getCurrentDevice(app).getCertificationState() == 0, 5000));
            // Exactly one request, for the certified serial: neither the first start nor the
            // uncertified OTHER produced any.
            assertEquals(Arrays.asList("/certification?serial=" + SERIAL), server.requests());
        } finally {
            server.stop();
        }
    }

    @Test
    public void productDownloadUnpacksThePackageWithThumbnails() throws Exception {
        // The package holds products under the names the app gives its slots.
        File hydration = new File(app.getCacheDir(), "product_hydration_0");
        // A real drawable is copied under the slot file name, so the package holds an image that a
        // thumbnail can be made from.
        Files.copy(new File("src/main/res/drawable/setting_product.png").toPath(), hydration.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // These two files are the ones the test then expects to find unpacked.
        ProductServer server = new ProductServer(0, hydration, new File(DeviceRig.DATA, "frame1.jpg"));
        try {
            storeDevices(certified(SERIAL, server.url() + "/package.zip"));
            SettingActivity settings = openSettings();
            // The running type is 0 with a certified device, unlike the 3 seen in the refusal
            // test.
            assertEquals(0, ConnectActivity.getRunningType(app));
            settings.findViewById(R.id.setting_device_activation).performClick();

            row(settings, 0, R.id.btn_action).performClick();
            // Confirms the download prompt that the row's action button opened.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(settings.getString(R.string.ProductDownloadCompleteMessage), dialogMessage());

            File folder = new File(settings.getProductRootPath());
            // The root path called with no argument must equal the path for SERIAL, the current
            // device's folder.
            assertEquals(new File(settings.getProductRootPath(SERIAL)), folder);
            String slot = settings.getProductRename("skin_hydration_moisture");
            assertTrue(new File(folder, slot).isFile());
            // Each unpacked file gets a ".thumb" file beside it, the renamed slot file as well as
            // frame1.jpg.
            assertTrue(new File(folder, slot + ".thumb").length() > 0);
            assertTrue(new File(folder, "frame1.jpg.thumb").isFile());
            // A finished download clears the device's needUpdate flag.
            assertFalse(LitePreference.getCurrentDevice(app).isNeedUpdate());
        } finally {
            server.stop();
        }
    }

    @Test
    public void updateCheckOffersTheStorePageWhenTheServerHasANewerVersion() throws Exception {
        // The server reports version 1.10, which the app must treat as newer than its own.
        UpdateServer server = new UpdateServer(0, "1.10");
        try {
            LitePreference.setString(app, PrefKey.UPDATE_SERVER, server.url());
            // Home's first start asks by itself.
            Activity home = next(Robolectric.buildActivity(MainActivity.class).setup().get());
            // Home asks the server without any click, so the test only waits for the dialog.
            assertTrue(DeviceRig.await(() -> dialog() != null, 5000));
            assertEquals(home.getString(R.string.ProgressUpdate), shadowOf(dialog()).getMessage().toString());
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the click's posted work, so the activity it starts is recorded before
            // the check below.
            shadowOf(Looper.getMainLooper()).idle();
            // The store page is opened through a market URI that carries the app's package name.
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

            // Settings > About > check update.
            home.findViewById(R.id.main_menu_settings).performClick();
            SettingActivity settings = (SettingActivity) next(home);
            settings.findViewById(R.id.setting_about).performClick();
            TextView check = (TextView) settings.findViewById(R.id.setting_check_update);
            check.performClick();
            // The check row's text turns to the Download string once the newer version is found,
            // and a second click opens the same market URI.
            assertTrue(DeviceRig.await(() -> check.getText().toString().equals(settings.getString(R.string.Download)), 5000));
            check.performClick();
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void noProductsFailedDownloadAndTheConnectedDeviceStays() throws Exception {
        ProductServer gone = new ProductServer(0);
        // Stopped straight away, so its URL points at a closed port and OTHER's download must
        // fail.
        gone.stop();
        // SERIAL is certified with no download URL and is current; OTHER is certified with the
        // dead URL.
        storeDevices(certified(SERIAL, null), certified(OTHER, gone.url() + "/package.zip"));
        File otherProducts = new File(new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist/Product"), OTHER);
        // Created so that deleting OTHER can be shown to remove its product folder.
        otherProducts.mkdirs();
        CameraDevice device = new CameraDevice(SERIAL, DeviceRig.DATA).start();
        try {
            // pointAppAt and joinWifi lead the app to this device, so SERIAL is connected over
            // Wi-Fi while Settings is open.
            device.pointAppAt(app);
            DeviceRig.joinWifi("ASL_0001");
            SettingActivity settings = openSettings();
            assertTrue(DeviceRig.await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 5000));
            settings.findViewById(R.id.setting_device_activation).performClick();

            row(settings, 0, R.id.btn_action).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // With no download URL, the app reports that no recommended product exists instead of
            // trying a download.
            assertEquals(settings.getString(R.string.NotExistRecommendProduct), dialogMessage());
            row(settings, 1, R.id.btn_action).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // OTHER's URL is tried and fails on the closed port.
            assertEquals(settings.getString(R.string.RecommendProductDownloadFailed), dialogMessage());

            // The device connected now cannot be checked for deletion; the other one goes, with its products.
            assertFalse(row(settings, 0, R.id.check).isEnabled());
            ((CheckBox) row(settings, 1, R.id.check)).setChecked(true);
            settings.findViewById(R.id.setting_delete).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The deletion runs in work posted by the confirm button, so the looper is idled
            // before the stored list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Only SERIAL is left and it stays current; OTHER's product folder is gone and the
            // running type stays 0.
            assertEquals(1, LitePreference.getDeviceInfoList(app).size());
            assertEquals(SERIAL, LitePreference.getCurrentDevice(app).getOrgSerialNumber());
            assertFalse(otherProducts.exists());
            assertEquals(0, ConnectActivity.getRunningType(app));
        } finally {
            // The device is a local here, not a field, so tearDown would not stop it; finally does
            // both.
            DeviceRig.dropCamera();
            device.stop();
        }
    }
}
