/*
 * Walks the app's settings screens through their views and checks each choice both in
 * LitePreference and where it takes effect: lines the CameraDevice receives, the Home background,
 * the diagnosis item list, the overlay of ScreenFilterService, the terms screens, and the
 * broadcasts exchanged with a partner app. startedBefore calls DeviceRig.pastFirstRun, and every
 * test stores a certified device before opening any screen. dialog, pick and ok act on whichever
 * alert dialog Robolectric saw last and then idle the main looper, so calls must follow the order
 * in which the dialogs appear. tearDown drops the camera, and it stops the device in the two tests
 * that start one.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.DeviceRig.await;
import static com.talvatia.solutionist.artistry.DeviceRig.next;
import static com.talvatia.solutionist.artistry.DeviceRig.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.tablet.TabletSettingActivity;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.widget.ScreenFilterService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.CameraDevice;

/** The settings jobs from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SettingJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that talk to the device and null otherwise, which tearDown checks.
     */
    private CameraDevice device;

    @Before
    public void startedBefore() {
        DeviceRig.pastFirstRun();
    }

    @After
    public void tearDown() {
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks item i of the latest list dialog. */
    private static void pick(int i) {
        // i indexes the items of the list dialog as shown; the looper is idled so the choice's
        // posted work has run.
        shadowOf(dialog()).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** OK of the latest dialog. */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generalSettingsWithTheDevice() throws Exception {
        DeviceRig.storeCertified("Thai");
        device = DeviceRig.startDevice(DeviceRig.SERIAL);
        SettingActivity settings = openSettings();
        // The Wi-Fi connection must be up before the general page is opened.
        assertTrue(await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 5000));
        settings.findViewById(R.id.setting_general).performClick();

        // Sleep timer: the device's value, then 1 hour chosen and echoed.
        TextView timer = (TextView) settings.findViewById(R.id.setting_device_sleep_timer);
        // The sleep timer row is polled until it is enabled before it is clicked.
        assertTrue(await(() -> timer.isEnabled(), 5000));
        timer.performClick();
        pick(1);
        // Entry 1 is one hour, so the device must receive 60 minutes, and the same 60 is then
        // stored as DEVICE_SLEEP.
        assertTrue(device.waitFor("SET_VAR:poweroff_timer,60", 5000));
        assertTrue(await(() -> LitePreference.getInt(app, "DEVICE_SLEEP", 0) == 60, 5000));

        // Wi-Fi of the device: its scan list (aplist.txt).
        settings.findViewById(R.id.setting_search_wifi).performClick();
        ViewGroup list = (ViewGroup) settings.findViewById(R.id.setting_wifi_searched_list);
        // The device's scan list gives two rows, with HomeNet first.
        assertTrue(await(() -> list.getChildCount() == 2, 5000));
        assertEquals("HomeNet", ((TextView) list.getChildAt(0).findViewById(R.id.ap_list_item_wifi_name)).getText().toString());
        // A secured network takes a password of 8 or more characters.
        list.getChildAt(0).performClick();
        EditText password = (EditText) dialog().findViewById(R.id.setting_wifi_password);
        password.setText("short");
        // "short" has 5 characters, below the minimum of 8, so OK stays disabled; "longpassword"
        // has 12.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        password.setText("longpassword");
        ok();
        ok(); // ConfirmWifiCombo
        // The line sent is SET_APINFO with the SSID, the security type and the password, separated
        // by commas.
        assertTrue(device.waitFor("SET_APINFO:HomeNet,psk2,longpassword", 5000));
        // A network added by hand, without security.
        settings.findViewById(R.id.setting_add_wifi).performClick();
        ((EditText) dialog().findViewById(R.id.setting_wifi_add_ssid)).setText("Office");
        dialog().findViewById(R.id.setting_wifi_add_security_none).performClick();
        ok();
        ok();
        // An open network sends "none" and then 1 where a secured one sends psk2 and its password.
        assertTrue(device.waitFor("SET_APINFO:Office,none,1", 5000));

        // Home background of the skin mode: a picked picture, shown by Home.
        settings.findViewById(R.id.img_background_skin).performClick();
        Intent pickIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // The pick is answered with frame1.jpg's file URI.
        shadowOf(settings).receiveResult(pickIntent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(DeviceRig.DATA, "frame1.jpg"))));
        // The background for mode 0 then points to a copy named photo_skin in the app folder, not
        // to the picked file.
        assertTrue(LitePreference.getBackground(app, 0).endsWith("/Artistry/Solutionist/photo_skin"));

        // Privacy manual row of a Thai device.
        settings.findViewById(R.id.privacy_manual_all_time).performClick();
        // On a Thai device the privacy row opens TermManualAllTimeActivity.
        assertEquals(TermManualAllTimeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Language: Korean, and Settings starts again in it.
        settings.findViewById(R.id.setting_language).performClick();
        // Entry 1 is Korean: Settings finishes, starts again, and LANGUAGE is stored as 1.
        pick(1);
        assertTrue(settings.isFinishing());
        Activity again = next(settings);
        assertEquals(Locale.KOREAN.getLanguage(), again.getResources().getConfiguration().locale.getLanguage());
        assertEquals(1, LitePreference.getInt(app, "LANGUAGE", 0));
        // Korean labels on the new activity show its resources were loaded again in the new
        // locale.
        assertEquals("홈", ((TextView) again.findViewById(R.id.main_menu_home)).getText().toString());
        assertEquals("탈모", ((TextView) again.findViewById(R.id.check_hair_loss_status_202)).getText().toString());
        // The restarted Settings opens on the general page again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.setting_general_layout).getVisibility());
        again.findViewById(R.id.main_menu_home).performClick();
        ImageView background = (ImageView) next(again).findViewById(R.id.home_bg_image);
        // Home decodes the saved copy, and the bitmap must be 320 pixels wide.
        assertEquals(320, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void analysisSettingsKeepOneItemOfEachGroup() throws Exception {
        DeviceRig.storeCertified("Thai");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_analysis).performClick();
        settings.findViewById(R.id.setting_skin_type_european).performClick();
        // The European skin type is stored as 1.
        assertEquals(1, LitePreference.getInt(app, "SKIN_TYPE", 0));
        ((RadioButton) settings.findViewById(R.id.radio_algorithm)).setChecked(true);
        assertTrue(LitePreference.getBoolean(app, "USE_ALGORITHM", false));
        settings.findViewById(R.id.setting_auto_on).performClick();
        assertTrue(LitePreference.getBoolean(app, "USE_AUTO_ANALYSIS", false));

        // Skin: every item switched off in turn; the last one (sensitivity) stays on.
        int[] skin = { R.id.check_hydration, R.id.check_sebum, R.id.check_pore, R.id.check_melanin, R.id.check_elasticity,
                R.id.check_wrinkle, R.id.check_acne, R.id.check_sensitivity };
        // Boxes are unchecked in array order, so sensitivity, index 7, is the last one left; the
        // app keeps it checked and shows the SelectMenuWarning toast.
        for (int id : skin) ((CheckBox) settings.findViewById(id)).setChecked(false);
        // getUseAnalysis takes a group and an item index; group 0 is the skin group whose indexes
        // follow the array above.
        assertFalse(LitePreference.getUseAnalysis(app, 0, 0));
        assertFalse(LitePreference.getUseAnalysis(app, 0, 6));
        assertTrue(LitePreference.getUseAnalysis(app, 0, 7));
        assertTrue(((CheckBox) settings.findViewById(R.id.check_sensitivity)).isChecked());
        assertEquals(settings.getString(R.string.SelectMenuWarning), ShadowToast.getTextOfLatestToast());
        // The other groups keep their items.
        assertTrue(LitePreference.getUseAnalysis(app, 2, 0));

        // The diagnosis screen: the questions and the one item left.
        settings.findViewById(R.id.main_menu_diagnosis).performClick();
        ViewGroup items = (ViewGroup) next(settings).findViewById(R.id.diagnosis_item_list);
        // Two rows remain: the questions and the single skin item left on.
        assertTrue(await(() -> items.getChildCount() == 2, 5000));
    }

    @Test
    public void customProductPictureOfAThaiDevice() throws Exception {
        DeviceRig.storeCertified("Thai");
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_product).getVisibility());
        settings.findViewById(R.id.setting_product).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.product_hair2).getVisibility());
        ImageView slot = (ImageView) settings.findViewById(R.id.skin_hydration_moisture);
        // Gives the product panel 100 ms of looper time, and then the last slot is polled for a
        // click listener before any slot is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View last = settings.findViewById(R.id.hair3_cuticlestatus_intensivecare);
        assertTrue(await(() -> last.hasOnClickListeners(), 5000));

        // The gallery's picture, found by its DATA column.
        Uri picked = Uri.parse("content://gallery/images/7");
        // A cursor with only the DATA column holding frame1.jpg's path, registered for the gallery
        // URI, lets the app resolve that URI to a file.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.DATA));
        cursor.setResults(new Object[][] { { new File(DeviceRig.DATA, "frame1.jpg").getAbsolutePath() } });
        shadowOf(settings.getContentResolver()).setCursor(picked, cursor);
        slot.performClick();
        Intent pickIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        File product = new File(settings.getProductRootPath(), settings.getProductRename("skin_hydration_moisture"));
        // The stored product has the same length as the picked picture, and it gets a non-empty
        // thumbnail.
        assertEquals(new File(DeviceRig.DATA, "frame1.jpg").length(), product.length());
        assertTrue(new File(product + ".thumb").length() > 0);
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);

        // Long press: Delete.
        slot.performLongClick();
        // Entry 0 of the long-press menu deletes the product file.
        pick(0);
        assertFalse(product.exists());
        // A device whose products come from its download URL takes no picture.
        DeviceInfo current = LitePreference.getCurrentDevice(app);
        // A device that has a download URL gets its products from it; the URL is never fetched
        // here, since the click must start nothing.
        current.setDownloadURL("http://127.0.0.1:9/package.zip");
        LitePreference.setCurrentDevice(app, current);
        // Cleared so that the null check sees only what the click below starts.
        shadowOf(settings).clearNextStartedActivities();
        slot.performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void productPanelOnlyForSeaAndThaiDevicesInUse() {
        // Index i pairs vendor, running mode and expected visibility: the panel shows for Thai and
        // Malaysia at mode 0, not for Korea, and not for Thai at mode 3.
        String[] vendors = { "Thai", "Malaysia", "Korea", "Thai" };
        int[] runningTypes = { 0, 0, 0, 3 };
        int[] shown = { View.VISIBLE, View.VISIBLE, View.GONE, View.GONE };
        for (int i = 0; i < vendors.length; i++) {
            DeviceRig.storeCertified(vendors[i]);
            LitePreference.setInt(app, LitePreference.PrefKey.RUNNING_MODE, runningTypes[i]);
            SettingActivity settings = Robolectric.buildActivity(TabletSettingActivity.class).setup().get();
            // The vendor is the assertion message, so a failure names the case.
            assertEquals(vendors[i], shown[i], settings.findViewById(R.id.setting_product).getVisibility());
        }
    }

    @Test
    public void colourFilterOverlayAndAbout() throws Exception {
        DeviceRig.storeCertified("Thai");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());

        settings.findViewById(R.id.setting_color_filter).performClick();
        settings.findViewById(R.id.color_filter_red).performClick();
        // COLOR_FILTER stores the id of the chosen view.
        assertEquals(R.id.color_filter_red, LitePreference.getInt(app, "COLOR_FILTER", 0));
        Intent red = shadowOf(app).getNextStartedService();
        // The service intent the app started is run by hand, with start id 1.
        ServiceController<ScreenFilterService> filter = Robolectric.buildService(ScreenFilterService.class, red).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(filter.get().getSystemService(Context.WINDOW_SERVICE));
        // The overlay is the newest view the window manager holds.
        View overlay = wm.getViews().get(wm.getViews().size() - 1);
        // Red is drawn at alpha 10 out of 255.
        assertEquals(Color.argb(10, 0xff, 0, 0), ((ColorDrawable) overlay.getBackground()).getColor());

        // None: the same overlay, transparent.
        settings.findViewById(R.id.color_filter_none).performClick();
        // The None intent goes to the same service with start id 2, and the view found earlier
        // turns transparent instead of being replaced.
        filter.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) overlay.getBackground()).getColor());
    }

    @Test
    public void termsConsentFromHomeAndViewOnlyFromSettings() throws Exception {
        DeviceRig.storeCertified("Thai");
        LitePreference.setBoolean(app, "IS_MANUAL_OK", false);
        Activity home = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Home starts the terms screen for a result as it opens, because IS_MANUAL_OK is false.
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity terms = next(home);
        assertEquals(asked.getComponent(), terms.getComponentName());
        // OK stays disabled until the first consent option is checked.
        assertFalse(terms.findViewById(R.id.privacy_ok).isEnabled());
        ((RadioButton) terms.findViewById(R.id.privacy_first_ok)).setChecked(true);
        terms.findViewById(R.id.privacy_ok).performClick();
        assertTrue(terms.isFinishing());
        // Robolectric does not pass the result back by itself, so the test hands the terms
        // screen's result code to Home.
        shadowOf(home).receiveResult(asked, shadowOf(terms).getResultCode(), null);
        assertTrue(LitePreference.getBoolean(app, "IS_MANUAL_OK", false));

        // Settings' privacy row: the terms to read, OK only.
        home.findViewById(R.id.main_menu_settings).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.setting_general).performClick();
        settings.findViewById(R.id.privacy_manual_all_time).performClick();
        Activity read = next(settings);
        // Opened from Settings, the consent option and Cancel are hidden and only OK remains.
        assertEquals(View.GONE, read.findViewById(R.id.privacy_first).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.privacy_cancel).getVisibility());
        read.findViewById(R.id.privacy_ok).performClick();
        assertTrue(read.isFinishing());
    }

    @Test
    public void partnerAppStatusAndSettings() throws Exception {
        DeviceRig.storeCertified("Thai");
        device = DeviceRig.startDevice(DeviceRig.SERIAL);
        Activity home = next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 5000));
        // The status request broadcast is answered by the last broadcast sent, which carries
        // deviceConn "1", mode "1" and deviceId 1 while the device is connected over Wi-Fi.
        app.sendBroadcast(new Intent("com.talvatia.service.req.status"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent status = sent.get(sent.size() - 1);
        assertEquals("com.dinnoplus.service.res.status", status.getAction());
        assertEquals("1", status.getStringExtra("deviceConn"));
        assertEquals("1", status.getStringExtra("mode"));
        assertEquals(1, status.getIntExtra("deviceId", 0));

        // The partner app's diagnosis of its customer, until it says it is over.
        Intent partner = new Intent().setClassName(app, DiagnosisHighVersionActivity.class.getName()).putExtra("FROM_DINO", true)
                .putExtra("female", "femail").putExtra("ageGroup", "30").putExtra("firstName", "Ann").putExtra("lastName", "Lee");
        // With FROM_DINO set, the main menus are hidden and the extras become the USER_INFO JSON.
        Activity diagnosis = Robolectric.buildActivity(DiagnosisHighVersionActivity.class, partner).setup().get();
        assertEquals(View.GONE, diagnosis.findViewById(R.id.main_menus).getVisibility());
        JSONObject customer = new JSONObject(diagnosis.getIntent().getStringExtra("USER_INFO"));
        // The name is first and last name joined by a space, and "femail" as given comes out as
        // gender "1".
        assertEquals("Ann Lee", customer.getString("name"));
        assertEquals("1", customer.getString("gender"));
        assertEquals("30", customer.getString("age"));
        // The end broadcast makes the diagnosis screen finish.
        app.sendBroadcast(new Intent("com.talvatia.solutionist.artistry.activity.diagnosis.end"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(diagnosis.isFinishing());

        // Settings opened by the partner app: no main menu, back closes it.
        SettingActivity settings = Robolectric.buildActivity(TabletSettingActivity.class,
                new Intent().putExtra("FROM_DINO", true)).setup().get();
        // Settings opened with FROM_DINO also hides the main menus, and back finishes it.
        assertEquals(View.GONE, settings.findViewById(R.id.main_menus).getVisibility());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
