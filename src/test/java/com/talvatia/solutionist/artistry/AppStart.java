/*
 * Runs the app from its launcher entry under Robolectric, once per screen size, against a local
 * camera device and local certification and update servers started for each run. Test names fix
 * the order, tablet before phone, and each test's qualifiers set the screen. launch() grants
 * permissions, builds MainActivity, writes the local servers' addresses into the settings, answers
 * the language dialog, then follows each activity the current screen starts until one whose name
 * ends in HomeActivity. Each screen gets a printed line and a screenshot attempt, and everything
 * started for the run is closed in a finally block.
 */
package com.talvatia.solutionist.artistry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.MainActivity;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CameraDevice;
import standin.CertificationServer;
import standin.UpdateServer;

/**
 * The start command (`mvn -B test -Pstart`, see README): launches MainActivity as the launcher
 * does, on a tablet-sized and a phone-sized screen, answers the first-run questions as a user
 * would (English, permissions allowed), follows the screens it starts up to Home, prints each and
 * saves a screenshot of each under target/start/ where native graphics run (the pom's start
 * profile turns them on on x86_64).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStart {
    /**
     * Relative to the working directory the tests run in.
     */
    private static final File SHOTS = new File("target/start");

    /** The camera device's stand-in (stubs/device); the tablet is on the device's Wi-Fi. */
    private static CameraDevice sDevice;

    /** The servers' stand-ins (stubs/server): activation (always refuses) and the app's latest version. */
    private static CertificationServer sCertification;
    private static UpdateServer sUpdate;

    /** The stand-ins of stubs/ that the app needs, started before the launch and closed after it. */
    private static List<AutoCloseable> startStandIns(Application app) throws Exception {
        List<AutoCloseable> standIns = new ArrayList<AutoCloseable>();
        sDevice = DeviceRig.startDevice(DeviceRig.SERIAL);
        standIns.add(() -> {
            DeviceRig.dropCamera();
            sDevice.stop();
        });
        sCertification = new CertificationServer(0);
        sUpdate = new UpdateServer(0, "1.0");
        standIns.add(() -> {
            sCertification.stop();
            sUpdate.stop();
        });
        System.out.println("[start] certification server stand-in " + sCertification.url() + " (refuses), update server stand-in "
                + sUpdate.url() + " (latest version 1.0)");
        System.out.println("[start] camera device stand-in on 127.0.0.1 ports " + java.util.Arrays.toString(sDevice.ports())
                + ", Wi-Fi ASL_0001");
        return standIns;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void a_tablet() throws Exception {
        launch("tablet");
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void b_phone() throws Exception {
        launch("phone");
    }

    private void launch(String size) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] " + size + " screen " + RuntimeEnvironment.getQualifiers());
        List<AutoCloseable> standIns = startStandIns(app);
        try {
            // Granted before the activity is built, so the first run finds them already allowed.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
            // setup() takes the activity from creation to resumed, as a launch would.
            Activity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // After the first run's clear of the settings: the device's address is this machine.
            sDevice.pointAppAt(app);
            LitePreference.setString(app, LitePreference.PrefKey.CERTIFICATION_SERVER, sCertification.url());
            LitePreference.setString(app, LitePreference.PrefKey.UPDATE_SERVER, sUpdate.url());
            // With no dialog shown, the report has no view to draw and no question to print.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            report(size, screen, dialog == null ? null : dialog.getWindow().getDecorView(),
                    dialog == null ? "" : "asks: " + shadowOf(dialog).getTitle() + " -> English");
            if (dialog != null) {
                // Takes the first item, the one reported as English.
                shadowOf(dialog).clickOnItem(0);
            }
            // Each screen's next started activity decides the next screen; null ends the walk.
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null) {
                // The class comes from the intent's component name, so any screen the app starts
                // can be built.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                // Idling runs work the new screen posted, so an activity it starts that way is
                // seen by the next check.
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(screen).getNextStartedActivity();
                // Home is detected before the report but the loop breaks after it, so Home is also
                // printed and captured.
                boolean home = screen.getClass().getSimpleName().endsWith("HomeActivity");
                report(size, screen, screen.getWindow().getDecorView(), "running type " + ConnectActivity.getRunningType(app)
                        + (next == null ? "" : ", opens " + next.getComponent().getShortClassName()));
                if (home) {
                    // Waits until the app has stored a current device, then prints the connection
                    // state, camera version and device.
                    DeviceRig.await(() -> LitePreference.getCurrentDevice(app) != null, 5000);
                    System.out.println("[start] camera device: " + LiteCamera.getConnectionState() + ", version "
                            + CameraData.getInstance().getCameraVersion() + ", device " + LitePreference.getCurrentDevice(app));
                    break;
                }
            }
        } finally {
            // Closers run in the order they were added, the device's first.
            for (AutoCloseable standIn : standIns) {
                standIn.close();
            }
        }
    }

    private void report(String size, Activity screen, View view, String what) {
        String name = screen.getClass().getSimpleName();
        System.out.println("[start] screen " + name + " " + what + " | " + screenshot(view, size + "-" + name));
    }

    /** Draws the view into target/start/NAME.png; without native graphics there is no picture. */
    private String screenshot(View view, String name) {
        // Without native graphics a drawn view gives no usable picture, so only a message is
        // returned.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return "no screenshot (no native graphics on this machine)";
        }
        try {
            // A view with width or height 0 makes createBitmap throw; that and any other failure
            // is caught and returned as text, so a missing picture never fails the run.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            SHOTS.mkdirs();
            File file = new File(SHOTS, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return "screenshot " + file;
        } catch (Throwable e) {
            return "no screenshot (" + e + ")";
        }
    }
}
