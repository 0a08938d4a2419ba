package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.image.Image;
import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CameraDevice;

/**
 * Rig of the diagnosis tests: the camera device stand-in serving a picture made by the test, the
 * app started from MainActivity as a user starts it, the screens it opens, the device's keys.
 */
public abstract class DiagnosisRig {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedData data = SharedData.getInstance();
    protected CameraDevice device;
    protected ActivityController<? extends Activity> front;
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    protected long lastShot;

    /** The screens end, as the app's do, so that the next test starts clean (CameraData lives on). */
    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i) == front) front.pause().stop();
            screens.get(i).destroy();
        }
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /**
     * Stores a certified skin device (as its activation would), lets the stand-in serve picture
     * (none: no frame), starts the app from MainActivity to Home and opens Diagnosis from its main
     * menu with the settings' items on as given (hydration, sebum, pore, melanin, elasticity,
     * wrinkle, trouble, sensitivity; none given: all).
     */
    DiagnosisActivity open(int[] picture, boolean... items) throws Exception {
        return open(0, DeviceRig.SERIAL, picture, items);
    }

    /**
     * The same in running type (0 skin; 1 hair II, 2 hair III: the mode that the last start with
     * this device kept) with a certified device of serial and the items of that type's settings.
     */
    DiagnosisActivity open(int type, String serial, int[] picture, boolean... items) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
        DeviceInfo info = new DeviceInfo(serial, 1, 0, "ASL_0001");
        LitePreference.addDeviceInfo(app, info);
        LitePreference.setCurrentDevice(app, info);
        if (type != 0) {
            LitePreference.setPrevDevice(app, info);
            LitePreference.setInt(app, LitePreference.PrefKey.RUNNING_MODE, type);
        }
        for (int i = 0; i < new int[] {8, 7, 4}[type]; i++) LitePreference.setUseAnalysis(app, type, i, items.length == 0 || items[i]);
        if (picture != null) Image.saveImage(Bitmap.createBitmap(picture, 640, 480, Bitmap.Config.ARGB_8888), 100, folder.getRoot() + "/frame1.jpg");
        Files.copy(new File(DeviceRig.DATA, "white_cal.jpg").toPath(), new File(folder.getRoot(), "white_cal.jpg").toPath());
        DeviceRig.dropCamera();
        device = new CameraDevice(serial, folder.getRoot()).start();
        device.pointAppAt(app);
        DeviceRig.joinWifi("ASL_0001");
        front = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(front);
        next();
        assertTrue(frames(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI
                && CameraData.getInstance().getCameraVersion() != null, 5000));
        front.get().findViewById(R.id.main_menu_diagnosis).performClick();
        next();
        assertTrue(frames(() -> labels().getChildCount() > 0 && bundle(0).isResumed(), 5000));
        return (DiagnosisActivity) front.get();
    }

    /** Follows the screen that the front one started; the front one goes to the background. */
    Activity next() {
        Intent intent = shadowOf(front.get()).getNextStartedActivity();
        ActivityController<? extends Activity> last = front;
        try {
            front = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (!last.get().isFinishing()) last.pause().stop();
        screens.add(front);
        return front.setup().get();
    }

    /** Runs the main looper and draws the front screen (the pagers scroll on draws) until condition holds; false after ms. */
    boolean frames(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View decor = front.get().getWindow().getDecorView();
            if (decor.getWidth() > 0) decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(10);
        }
        return true;
    }

    ViewGroup labels() {
        return (ViewGroup) front.get().findViewById(R.id.diagnosis_item_list);
    }

    DiagnosisBundle bundle(int index) {
        return (DiagnosisBundle) labels().getChildAt(index).getTag();
    }

    /** The device's button is pressed; then condition must come. */
    void key(String button, BooleanSupplier condition) throws InterruptedException {
        device.press(button);
        assertTrue(button, frames(condition, 15000));
    }

    /** The device's down key shows the next page; the camera key works again once the page rests. */
    void down(int index) throws InterruptedException {
        key("MD", () -> bundle(index).isResumed());
        frames(() -> false, 300);
    }

    /** The camera key previews, and once more shoots the mode's picture. */
    void shoot(String mode) throws InterruptedException {
        key("CB", () -> CameraData.getInstance().isPreviewVisible());
        Thread.sleep(Math.max(0, lastShot + 1100 - System.currentTimeMillis()));
        key("CB", () -> new File(Define.getOrgFile(mode)).exists() && !CameraData.getInstance().isPreviewVisible());
        lastShot = System.currentTimeMillis();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
