/*
 * Starts the launcher activity to check three things. First, the first run: its storage folders
 * and copied files, the database, one home-screen shortcut and a language choice that is asked
 * only once. Second, the Home screen picked for a tablet size and a phone size while no certified
 * device is stored. Third, a Home menu that stays locked until a certified device is stored. The
 * helper shortcuts counts the install-shortcut broadcasts sent so far, and waitFor polls for files
 * that may appear only after setup returns. Within each test, the preferences written by one
 * launch carry over to the next launch.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.db.DataBaseHelper;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start from the launcher: first run and Home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class MainActivityTest {
    /**
     * These five permissions are granted before each start, so the permission check passes unless
     * one is denied later.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();

    private int shortcuts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast since the test began is counted, so a second start that added a
            // shortcut would raise the count to 2.
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) count++;
        }
        return count;
    }

    private static boolean waitFor(File file) throws InterruptedException {
        // Polls at most 200 times, 20 ms apart, which is about 4 seconds; it returns false if the
        // file still does not exist.
        for (int i = 0; i < 200 && !file.exists(); i++) Thread.sleep(20);
        return file.exists();
    }

    @Test
    public void firstRunPreparesFoldersAsksLanguageOnceAndEndsOnRefusedPermission() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        File root = new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist");
        // The copy can finish after setup() returns, so the file is waited for instead of checked
        // once.
        assertTrue(waitFor(new File(root, "Product/solutions_logo.png")));
        // A copy made before storage was granted leaves no file; the grant copies again.
        new File(root, "Product/solutions_logo.png").delete();
        // Each entry of the new int array is 0, which equals PackageManager.PERMISSION_GRANTED, so
        // this reports all five permissions as granted.
        main.onRequestPermissionsResult(0, PERMISSIONS, new int[PERMISSIONS.length]);
        assertTrue(waitFor(new File(root, "Product/solutions_logo.png")));
        assertTrue(waitFor(new File(Define.USER_THUMBNAIL_DIR)));
        assertTrue(new File(Define.VIEW_TAKEN_FOLDER).isDirectory());
        assertTrue(waitFor(app.getDatabasePath(DataBaseHelper.DB_NAME)));
        assertEquals(1, shortcuts());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The language dialog cannot be cancelled, so the first run has to end in a choice.
        assertFalse(shadowOf(dialog).isCancelable());
        // Choosing item 1 stores LANGUAGE 1 and switches the activity's locale to "ko".
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1, LitePreference.getInt(app, "LANGUAGE", -1));
        assertEquals("ko", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(TabletHomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with IS_RELOAD_FROM_LANGUAGE set, and the launcher activity finishes.
        assertTrue(home.getBooleanExtra("IS_RELOAD_FROM_LANGUAGE", false));
        assertTrue(main.isFinishing());
        // Home speaks the language chosen.
        Activity koreanHome = Robolectric.buildActivity(TabletHomeActivity.class, home).setup().get();
        assertEquals("홈", ((TextView) koreanHome.findViewById(R.id.main_menu_home)).getText().toString());
        koreanHome.finish();

        // The next start asks nothing and adds no second shortcut.
        ShadowAlertDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, shortcuts());
        assertEquals(TabletHomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // A refused permission ends the app.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With CAMERA denied, the start asks for it again, and it is the first permission in that
        // request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(third).getLastRequestedPermission().requestedPermissions[0]);
        third.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(third.isFinishing());
    }

    @Test
    public void homeByScreenSizeIsLockedWithoutCertifiedDevice() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // These two flags skip the first-run work and the language dialog, so each start goes
        // straight to Home.
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        // One tablet size and one phone size; getMyClass chooses the Home class for the current
        // configuration.
        for (String size : new String[] {"w1280dp-h800dp", "w360dp-h640dp"}) {
            RuntimeEnvironment.setQualifiers(size);
            // Cleared on each pass, so Home opens the terms screen again for the second size.
            LitePreference.setBoolean(app, "IS_MANUAL_OK", false);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WakeLockActivity.getMyClass(main, "HomeActivity").getName(), intent.getComponent().getClassName());
            // With no certified device stored the running type is 3; the next test shows it
            // becomes 0 once one is stored.
            assertEquals(3, ConnectActivity.getRunningType(main));

            HomeActivity home = (HomeActivity) Robolectric.buildActivity(WakeLockActivity.getMyClass(main, "HomeActivity").asSubclass(HomeActivity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(home.findViewById(R.id.home_skin_icon));
            assertTrue(home.findViewById(R.id.main_menu_home).isSelected());
            assertEquals("1.0", ((TextView) home.findViewById(R.id.version)).getText().toString());
            // Because IS_MANUAL_OK is false, Home starts the terms screen, and a RESULT_OK from it
            // sets the flag to true.
            Intent terms = shadowOf(home).getNextStartedActivity();
            assertEquals(WakeLockActivity.getMyClass(main, "TermManualActivity").getName(), terms.getComponent().getClassName());
            shadowOf(home).receiveResult(terms, Activity.RESULT_OK, null);
            assertTrue(LitePreference.getBoolean(app, "IS_MANUAL_OK", false));
            home.finish();
            // Result code 0 is RESULT_CANCELED; when Home returns it, the launcher activity
            // finishes.
            shadowOf(main).receiveResult(intent, 0, null);
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void lockedHomeMenuOpensNeitherDiagnosisNorView() throws Exception {
        DeviceRig.pastFirstRun();
        // The certification server refused this device (Cer 0).
        LitePreference.setCurrentDevice(app, new DeviceInfo("K1DAAEFBC00002X", 0, 0, "ASL_0002"));
        Activity home = DeviceRig.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(3, ConnectActivity.getRunningType(app));
        home.findViewById(R.id.main_menu_diagnosis).performClick();
        home.findViewById(R.id.main_menu_view).performClick();
        // Neither menu item started an activity while the device was locked.
        assertNull(shadowOf(home).getNextStartedActivity());

        DeviceRig.storeCertified("Korea");
        home = DeviceRig.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Once a certified device is stored, the running type is 0 and the diagnosis menu opens
        // DiagnosisActivity.
        assertEquals(0, ConnectActivity.getRunningType(app));
        home.findViewById(R.id.main_menu_diagnosis).performClick();
        assertEquals(WakeLockActivity.getMyClass(app, "DiagnosisActivity").getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
