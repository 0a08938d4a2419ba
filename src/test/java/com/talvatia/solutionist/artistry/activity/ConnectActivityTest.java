/*
 * Checks the rules the app's start rests on: the locale and index that setLanguage stores, the
 * running type MainActivity leaves for each stored device, the phone or tablet class
 * WakeLockActivity picks for a screen name, and the phone side menu. Each test sets LitePreference
 * values or qualifiers first and builds activities afterwards, because the code under test reads
 * them when an activity starts. runningTypeAfterStart stores a current device, runs MainActivity
 * to resumed and reads the running type that start left behind.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.phone.PhoneHomeActivity;
import com.talvatia.solutionist.artistry.activity.phone.PhoneSettingActivity;
import com.talvatia.solutionist.artistry.activity.phone.PhoneTermPrivacyActivity;
import com.talvatia.solutionist.artistry.activity.tablet.TabletHomeActivity;
import com.talvatia.solutionist.artistry.activity.tablet.TabletSettingActivity;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the start rests on: language, running type by device, screen variant, menus. */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void languageIndexGivesTheLocaleOfItsDialogItem() {
        // Index i of this array is the locale expected for language index i; indexes 0, 3 and 5
        // are the English ones.
        Locale[] expected = {new Locale("en"), new Locale("ko"), new Locale("th"), new Locale("za"), new Locale("zu"),
                new Locale("en", "AU"), new Locale("in"), new Locale("ms"), new Locale("vi"), new Locale("zh", "HK")};
        for (int i = 0; i < expected.length; i++) {
            ConnectActivity activity = Robolectric.buildActivity(TermManualActivity.class).create().get();
            activity.setLanguage(i);
            // setLanguage stores the index under LANGUAGE and applies the locale to the activity's
            // configuration.
            assertEquals(i, LitePreference.getInt(app, "LANGUAGE", -1));
            assertEquals(expected[i], activity.getResources().getConfiguration().getLocales().get(0));
            // Each language but the English ones has its own texts.
            assertEquals(i == 0 || i == 3 || i == 5, "Home".equals(activity.getString(R.string.Home)));
        }
        // A new screen applies the stored choice.
        ConnectActivity next = Robolectric.buildActivity(TermManualActivity.class).create().get();
        // The last index stored was 9, so a newly created screen starts in that locale without
        // setLanguage.
        assertEquals(expected[9], next.getResources().getConfiguration().getLocales().get(0));
    }

    private int runningTypeAfterStart(DeviceInfo device) {
        LitePreference.setCurrentDevice(app, device);
        // setup runs MainActivity to resumed; its start checks the stored device and sets the
        // running type.
        Robolectric.buildActivity(MainActivity.class).setup();
        return ConnectActivity.getRunningType(app);
    }

    @Test
    public void runningTypeFollowsTheDeviceCheck() {
        // Permissions and first-run flags are set first, so the start gets as far as the device
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LitePreference.setBoolean(app, "IS_NEW_FIRST_RUN", false);
        LitePreference.setBoolean(app, "LANGUAGE_SELECTED", true);
        // No device, an A serial and a K serial whose second argument is 0 all give type 3.
        assertEquals(3, runningTypeAfterStart(null));
        assertEquals(3, runningTypeAfterStart(new DeviceInfo("A1DAAEFBC00001X", 1, 0, "ASL_1")));
        assertEquals(3, runningTypeAfterStart(new DeviceInfo("K1DAAEFBC00009X", 0, 0, "ASL_9")));
        // Certified here in the test's own code: a skin device of the company opens skin mode.
        assertEquals(0, runningTypeAfterStart(new DeviceInfo("K1DAAEFBC00001X", 1, 0, "ASL_1")));
        // The same device again keeps the mode the user chose.
        LitePreference.setInt(app, "RUNNING_MODE", 2);
        // After RUNNING_MODE is set to 2, the same serial keeps 2; a K1DD serial gives 0 again and
        // a K1DB serial gives 3.
        assertEquals(2, runningTypeAfterStart(new DeviceInfo("K1DAAEFBC00001X", 1, 0, "ASL_1")));
        assertEquals(0, runningTypeAfterStart(new DeviceInfo("K1DDAEFBC00002X", 1, 0, "ASL_2")));
        assertEquals(3, runningTypeAfterStart(new DeviceInfo("K1DBAEFBC00003X", 1, 0, "ASL_3")));
    }

    @Test
    public void screenSizePicksPhoneOrTabletScreens() {
        // getMyClass reads the current configuration, so the same names give tablet classes at
        // 1280x800 dp and phone classes at 360x640 dp; PrivacyTermActivity itself is the tablet
        // choice.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        assertEquals(TabletHomeActivity.class, WakeLockActivity.getMyClass(app, "HomeActivity"));
        assertEquals(TabletSettingActivity.class, WakeLockActivity.getMyClass(app, "SettingActivity"));
        assertEquals(PrivacyTermActivity.class, WakeLockActivity.getMyClass(app, "PrivacyTermActivity"));
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        assertEquals(PhoneHomeActivity.class, WakeLockActivity.getMyClass(app, "HomeActivity"));
        assertEquals(PhoneSettingActivity.class, WakeLockActivity.getMyClass(app, "SettingActivity"));
        assertEquals(PhoneTermPrivacyActivity.class, WakeLockActivity.getMyClass(app, "PrivacyTermActivity"));
    }

    @Test
    public void phoneSideMenuOpensAndItsItemOpensTheScreenAboveHome() {
        // Phone qualifiers are set before Home is built, so PhoneHomeActivity has the toggle icon
        // and sliding menu used here.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        LitePreference.setBoolean(app, "IS_MANUAL_OK", true);
        PhoneHomeActivity home = Robolectric.buildActivity(PhoneHomeActivity.class).setup().get();
        home.findViewById(R.id.toggle_menu_icon).performClick();
        assertEquals(View.VISIBLE, home.getSlidingMenu().getVisibility());
        home.getSlidingMenu().findViewById(R.id.main_menu_settings).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneSettingActivity.class.getName(), next.getComponent().getClassName());
        // Choosing a menu item hides the menu, and Home stays open under the new screen instead of
        // finishing.
        assertEquals(View.GONE, home.getSlidingMenu().getVisibility());
        assertFalse(home.isFinishing());
    }
}
