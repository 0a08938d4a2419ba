/*
 * Stores one customer's skin or hair diagnoses, opens two of them side by side from the customer
 * detail and mails the HTML report, checking the file the app writes to Define.EMAIL_FOLDER. crm
 * sets up the certified device, the customer and, if asked, the CameraDevice. store writes
 * pictures and a diagnosis row straight into the database. compare checks two rows and opens the
 * compare screen through next, which records each controller in screens. frames and
 * DeviceRig.await advance the main looper until a condition holds, and tearDown winds down every
 * recorded screen before it drops the camera and stops the device.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.activity.Crm.row;
import static com.talvatia.solutionist.artistry.activity.Crm.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.db.DatabaseAdapter;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.bundles.CompareBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.CameraDevice;

/**
 * Two stored diagnoses of a customer compared side by side, from the customer's detail, skin
 * and hair; the HTML report e-mailed from the result screen and from the compare screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CompareJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CameraDevice device;
    /**
     * Static so that the static helper next can add to it; tearDown clears it after each test, so
     * no screen of one test reaches the next.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The compare and diagnosis screens end as the app's do (CameraData keeps their result view and history mode). */
    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy, so whatever it releases there is
        // released before the next test starts.
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /** The screen that from started last, created as Android creates it. */
    static Activity next(Activity from) throws Exception {
        // Unlike DeviceRig.next, this keeps the controller, which lets tearDown end the screen
        // later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Home with a certified device of subVendor (hair: the hair II mode kept from the last start;
     * withDevice: the device stand-in connected), the customer list with Ann Lee, 30.
     */
    Activity crm(String subVendor, boolean hair, boolean withDevice) throws Exception {
        // The device is added to the stored list; for hair it also becomes the previous device
        // with RUNNING_MODE 1, which is how Home starts in hair II mode.
        DeviceInfo info = Crm.certified(subVendor);
        LitePreference.addDeviceInfo(app, info);
        if (hair) {
            LitePreference.setPrevDevice(app, info);
            LitePreference.setInt(app, LitePreference.PrefKey.RUNNING_MODE, 1);
        }
        // Clears any camera left by an earlier test before a new device starts, so Home builds its
        // own.
        DeviceRig.dropCamera();
        if (withDevice) {
            device = new CameraDevice(DeviceRig.SERIAL, DeviceRig.DATA).start();
            device.pointAppAt(app);
        }
        // Ann is the only customer added, so she is row 0 of the customer list; store and the
        // picture folders use user id 1 for her.
        DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "ann@example.com", "", 0, "", 0, "2023-12-01 10:00:00");
        Activity crm = Crm.crm(Crm.home(info));
        // The Wi-Fi is joined only after Home is built, and await then gives the connection up to
        // 5 seconds to reach CONNECTION_STATE_WIFI.
        if (withDevice) {
            DeviceRig.joinWifi("ASL_0001");
            assertTrue(DeviceRig.await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 5000));
        }
        return crm;
    }

    /** Ann's diagnosis of date as the diagnosis screens save it; its Pore pictures, when it has them, are w pixels wide. */
    static void store(boolean hair, String items, String date, int w) throws Exception {
        // The folder name comes from the date: dashes are dropped and the colons and the space
        // become underscores, so yyyy-MM-dd HH:mm:ss becomes yyyyMMdd_HH_mm_ss, the same form the
        // last test reads back.
        String folder = date.replace("-", "").replace(':', '_').replace(' ', '_');
        File dir = new File(Define.USER_IMAGE_DIR + 1, folder);
        dir.mkdirs();
        for (String name : new String[] {"Pore.jpg", "Pore_diag.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Each picture is w by w*3/4 pixels, so 32 gives 32x24 and 64 gives 64x48; the
                // tests tell the two diagnoses apart by this width.
                Bitmap.createBitmap(w, w * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // PIC in items is a marker, replaced by ImagePath and Result_Ext fields that point at the
        // two files just written, relative to the user folder; items without PIC get no picture
        // paths.
        JSONArray diagnosis = new JSONArray(items.replace("PIC", "\"ImagePath\":\"" + folder + "/Pore.jpg\",\"Result_Ext\":\"" + folder + "/Pore_diag.jpg\""));
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
        // Hair rows go to addHair2Diagnosis and skin rows to addSkinDiagnosis, both under user 1
        // with the given date.
        if (hair) db.addHair2Diagnosis(1, diagnosis, date);
        else db.addSkinDiagnosis(1, diagnosis, date);
        db.close();
    }

    /** Ann's detail: both diagnoses checked and compared; the compare screen with its items. */
    static Activity compare(Activity crm) throws Exception {
        // Opening Ann's row lists her diagnoses; rows 0 and 1 are checked, so exactly two stored
        // diagnoses must exist before this is called.
        row(crm, R.id.customer_list, 0).performClick();
        row(crm, R.id.diagnosis_list, 0).findViewById(R.id.diagnosis_check).performClick();
        row(crm, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        ((CustomerListActivity) crm).getCustomerLayout().findViewById(R.id.btn_customer_compare_diagnosis).performClick();
        Activity screen = next(crm);
        // The screen counts as ready once it has item labels and the first item's left page
        // exists; side returns null until the pager has made that page.
        assertTrue(frames(() -> labels(screen).getChildCount() > 0 && side(screen, 0, 0) != null, 3000));
        return screen;
    }

    /** Runs the main looper with its clock (the pagers lay their pages out on frames) until condition holds; false after ms. */
    static boolean frames(BooleanSupplier condition, long ms) throws InterruptedException {
        // Unlike DeviceRig.await, this checks the condition before running the looper. idleFor
        // moves the looper clock on 20 ms per turn, so layout that waits for frames goes ahead,
        // and the sleep gives background threads time.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return true;
    }

    static ViewGroup labels(Activity screen) {
        return (ViewGroup) screen.findViewById(R.id.diagnosis_item_list);
    }

    static String names(Activity screen) {
        StringBuilder names = new StringBuilder();
        // Each label's name text is followed by a semicolon, for example Hydration;Pore;Sebum;, so
        // order and count are checked as one string.
        for (int i = 0; i < labels(screen).getChildCount(); i++) names.append(text(labels(screen).getChildAt(i), R.id.name)).append(';');
        return names.toString();
    }

    /** The left (0) or right (1) diagnosis of the item at index; null while its page is not made. */
    static View side(Activity screen, int index, int side) {
        // Each label's tag is the CompareBundle of its item; the bundle's view is the item's page,
        // and its layout_container holds the left and right diagnosis as children 0 and 1.
        View page = ((CompareBundle) labels(screen).getChildAt(index).getTag()).getView();
        return page == null ? null : ((ViewGroup) page.findViewById(R.id.layout_container)).getChildAt(side);
    }

    /** The result (drawn, which captures its graph) and its e-mail button; the report handed to the e-mail app. */
    static String mail(Activity screen, String file, Uri stream) throws Exception {
        View result = ((ViewGroup) screen.findViewById(R.id.result_layout)).getChildAt(0);
        View decor = screen.getWindow().getDecorView();
        // Drawing the decor view into an off-screen bitmap draws the result, which writes
        // RESULT_GRAPH_CAPTURE_FILE; the loop repeats until that file exists, and only then is the
        // e-mail button pressed.
        assertTrue(frames(() -> {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            return new File(Define.RESULT_GRAPH_CAPTURE_FILE).exists();
        }, 3000));
        result.findViewById(R.id.send_email).performClick();
        // The report file is written before the e-mail intent starts, so up to 10 seconds are
        // allowed.
        assertTrue(DeviceRig.await(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000));
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(stream, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
        // A report whose name starts with Guest must have no receiver; any other goes to Ann's
        // address. EXTRA_EMAIL may be absent, hence the null check.
        assertEquals(file.startsWith("Guest") ? null : "ann@example.com", to == null ? null : to[0]);
        String html = new String(Files.readAllBytes(new File(Define.EMAIL_FOLDER, file).toPath()), "UTF-8");
        // The report must have no leftover <$ template markers, no picture inlined from a null
        // value and a complete closing.
        assertFalse(html.contains("<$"));
        assertFalse(html.contains("base64,null"));
        assertTrue(html.endsWith("</body></html>"));
        return html;
    }

    static Uri fileUri(String file) {
        return Uri.fromFile(new File(Define.EMAIL_FOLDER, file));
    }

    static Uri providerUri(String file) {
        // FileProvider.getUriForFile needs an authority matching a provider the app declares; the
        // resulting URI must equal the one put in EXTRA_STREAM.
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.talvatia.solutionist.artistry.provider", new File(Define.EMAIL_FOLDER, file));
    }

    @Test
    public void skinDiagnosesSideBySideAndTheNewerOneMailed() throws Exception {
        // Australia: the pages hide the result texts, the report takes the ANZ detail page.
        Activity crm = crm("Australia", false, true);
        // Only the older diagnosis has Melanin and only the newer one has Wrinkle, so only
        // Hydration, Pore and Sebum are shared; Sebum_U and Sebum_T come in a different order in
        // the two.
        store(false, "[{\"Name\":\"Hydration\",\"Result\":40},{\"Name\":\"Pore\",\"Result\":30,PIC},{\"Name\":\"Sebum_U\",\"Result\":20},"
                + "{\"Name\":\"Sebum_T\",\"Result\":25},{\"Name\":\"Melanin\",\"Result\":33}]", "2024-01-01 10:00:00", 32);
        store(false, "[{\"Name\":\"Hydration\",\"Result\":55},{\"Name\":\"Pore\",\"Result\":45,PIC},{\"Name\":\"Sebum_T\",\"Result\":15},"
                + "{\"Name\":\"Sebum_U\",\"Result\":10},{\"Name\":\"Wrinkle\",\"Result\":20}]", "2024-02-01 10:00:00", 64);
        Activity screen = compare(crm);
        assertEquals(WakeLockActivity.getMyClass(app, "CompareActivity"), screen.getClass());
        assertEquals("Ann Lee", text(screen.getWindow().getDecorView(), R.id.user_info_name));

        // The items both have (the newer on the left), not melanin nor wrinkle; their values, dates and pictures.
        assertEquals("Hydration;Pore;Sebum;", names(screen));
        // Item 1 is Pore: side 0 is the newer diagnosis (45, 64 px pictures), side 1 the older
        // (30, 32 px).
        View newer = side(screen, 1, 0);
        View older = side(screen, 1, 1);
        assertEquals("45", text(newer.findViewById(R.id.progress_value), R.id.percent_text));
        assertEquals("30", text(older.findViewById(R.id.progress_value), R.id.percent_text));
        assertEquals("2024-02-01", text(newer, R.id.diagnosis_result_title));
        assertEquals("2024-01-01", text(older, R.id.diagnosis_result_title));
        assertEquals(View.INVISIBLE, newer.findViewById(R.id.result_container).getVisibility());
        ImageView picture = (ImageView) older.findViewById(R.id.captured_image);
        assertEquals(32, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(app.getString(R.string.DiagnosisImage), text(older, R.id.diagnosis_state));
        // Clicking the picture switches it from the diagnosis image to the taken image, as the
        // label text shows.
        picture.performClick();
        assertEquals(app.getString(R.string.TakenImage), text(older, R.id.diagnosis_state));
        // Item 2 is Sebum: the newer U-zone is 10 and the older T-zone is 25, read from the same
        // item pages.
        assertEquals("10", text(side(screen, 2, 0).findViewById(R.id.uzone_value), R.id.percent_text));
        assertEquals("25", text(side(screen, 2, 1).findViewById(R.id.tzone_value), R.id.percent_text));

        // The device's mode key: the newer diagnosis's result, and its report (the raw name, a file URI).
        device.press("AC");
        // The device's AC key opens the newer diagnosis's result; with the raw name in the file,
        // the report goes out as a file URI and not through FileProvider.
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.result_layout).isShown(), 5000));
        String html = mail(screen, "Ann Lee_2024_02_01.html", fileUri("Ann Lee_2024_02_01.html"));
        assertTrue(html.contains("<td>Ann Lee</td>") && html.contains("<td>2024-02-01</td>"));
        // Pore 45 becomes a 45% bar and Sebum shows the newer U 10 and T 15. For Australia the
        // Pore results page is left out, and 4 / 4 with no / 5 fixes the page count.
        assertTrue(html.contains("#MODE_SKIN_PORE .bar-graph2-bottom {width:45%;}"));
        assertTrue(html.contains(app.getString(R.string.UZone) + " : 10<br/>" + app.getString(R.string.TZone) + " : 15"));
        assertTrue(html.contains("[" + app.getString(R.string.Hydration) + " " + app.getString(R.string.Graph) + "]"));
        assertFalse(html.contains(app.getString(R.string.Pore) + " " + app.getString(R.string.Results)));
        assertTrue(html.contains("4 / 4") && !html.contains("/ 5"));
        assertFalse(html.contains(app.getString(R.string.Wrinkle)) || html.contains(app.getString(R.string.Melanin)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hairDiagnosesSideBySideAndTheNewerOneMailed() throws Exception {
        // Hair mode on a phone-sized screen. The newer copy of items changes only HairLoss from
        // 2043 to 1029 and density from 120 to 150, so all four items are shared.
        Activity crm = crm("China", true, true);
        String items = "[{\"Name\":\"HairLoss\",\"Result\":2043},{\"Name\":\"HairDensity\",\"Result\":40,\"ExValue\":120},"
                + "{\"Name\":\"ScalpStatus\",\"Result\":60,\"Index\":\"1,0\",PIC},{\"Name\":\"HairThickness\",\"Result\":55,\"ExValue\":0.07}]";
        store(true, items, "2024-01-01 10:00:00", 32);
        store(true, items.replace("2043", "1029").replace("120", "150"), "2024-02-01 10:00:00", 64);
        Activity screen = compare(crm);
        assertEquals(app.getString(R.string.HairLossStatus) + ";" + app.getString(R.string.HairDensity) + ";" + app.getString(R.string.ScalpStatus)
                + ";" + app.getString(R.string.HairThickness) + ";", names(screen));
        // HairLoss 1029 (newer, left) shows as class II and 2043 (older, right) as class III.
        assertTrue(text(side(screen, 0, 0), R.id.diagnosis_result_sub_result).endsWith(app.getString(R.string.Class) + " II (" + app.getString(R.string.Class2Desc) + ")"));
        assertTrue(text(side(screen, 0, 1), R.id.diagnosis_result_sub_result).endsWith(app.getString(R.string.Class) + " III (" + app.getString(R.string.Class3Desc) + ")"));
        assertEquals("150 " + app.getString(R.string.DensityUnit), text(side(screen, 1, 0), R.id.diagnosis_result_sub_result));
        assertEquals("120 " + app.getString(R.string.DensityUnit), text(side(screen, 1, 1), R.id.diagnosis_result_sub_result));
        // The third item's label: its page.
        screen.findViewById(R.id.ic_action_diagnosis_menu_toggle).performClick();
        labels(screen).getChildAt(2).performClick();
        assertTrue(frames(() -> side(screen, 2, 0) != null, 3000));
        assertEquals(app.getString(R.string.ScalpStatus), text(screen.getWindow().getDecorView(), R.id.diagnosis_mode_name));
        ImageView picture = (ImageView) side(screen, 2, 0).findViewById(R.id.captured_image);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        device.press("AC");
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.result_layout).isShown(), 5000));
        String html = mail(screen, "Ann Lee_2024_02_01.html", fileUri("Ann Lee_2024_02_01.html"));
        assertTrue(html.contains("<td>Ann Lee</td>") && html.contains(app.getString(R.string.HairSolutionist)));
        assertTrue(html.contains("<span class=\"center-text\">II</span>") && html.contains("150 " + app.getString(R.string.DensityUnit)));
        // Thickness 55 becomes a 55% bar, and the report has five pages in all.
        assertTrue(html.contains("#MODE_HAIR_THICKNESS .bar-graph2-bottom {width:55%;}") && html.contains("5 / 5"));
    }

    @Test
    public void resultOfAStoredDiagnosisMailed() throws Exception {
        // No CameraDevice is started: the result comes from the stored diagnosis alone.
        Activity crm = crm("China", false, false);
        store(false, "[{\"Name\":\"Hydration\",\"Result\":55},{\"Name\":\"Pore\",\"Result\":45,PIC},{\"Name\":\"Sebum_U\",\"Result\":10},"
                + "{\"Name\":\"Sebum_T\",\"Result\":15}]", "2024-02-01 10:00:00", 64);
        row(crm, R.id.customer_list, 0).performClick();
        // Clicking the diagnosis row itself, not its checkbox, opens that diagnosis's own screen.
        row(crm, R.id.diagnosis_list, 0).performClick();
        Activity screen = next(crm);
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.btn_show_result).isEnabled(), 3000));
        screen.findViewById(R.id.btn_show_result).performClick();
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.result_layout).isShown(), 3000));
        // The name URL-encoded, a FileProvider URI; the default detail page (with ratings); the pictures inlined.
        String html = mail(screen, "Ann+Lee_2024_02_01.html", providerUri("Ann+Lee_2024_02_01.html"));
        assertTrue(html.contains("<td>Ann Lee</td>") && html.contains("<td>2024-02-01</td>"));
        assertTrue(html.contains(app.getString(R.string.UZone) + " : 10<br/>" + app.getString(R.string.TZone) + " : 15"));
        assertTrue(html.contains("#MODE_SKIN_PORE .bar-graph2-bottom {width:45%;}") && html.contains("4 / 4") && !html.contains("/ 5"));
        assertTrue(html.contains(app.getString(R.string.Pore) + " " + app.getString(R.string.Results)));
        // The Pore_diag picture that store wrote must appear in the report whole, inlined as
        // base64.
        byte[] picture = Files.readAllBytes(new File(Define.USER_IMAGE_DIR + 1, "20240201_10_00_00/Pore_diag.jpg").toPath());
        assertTrue(html.contains("base64," + java.util.Base64.getEncoder().encodeToString(picture)));
    }

    @Test
    public void guestResultMailed() throws Exception {
        // No customer is picked: the diagnosis menu opens a questionnaire; ok_btn and then the
        // first answer of each question are clicked, so the show-result button becomes enabled.
        Activity home = Crm.home(Crm.certified("China"));
        home.findViewById(R.id.main_menu_diagnosis).performClick();
        Activity screen = next(home);
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.question_container) != null && ((ViewGroup) screen.findViewById(R.id.question_container)).getChildCount() > 0, 3000));
        screen.findViewById(R.id.ok_btn).performClick();
        ViewGroup questions = (ViewGroup) screen.findViewById(R.id.question_container);
        for (int i = 0; i < questions.getChildCount(); i++) {
            ViewGroup answers = (ViewGroup) questions.getChildAt(i).findViewById(R.id.answer_container);
            ((ViewGroup) answers.getChildAt(0)).getChildAt(0).performClick();
        }
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.btn_show_result).isEnabled(), 3000));
        screen.findViewById(R.id.btn_show_result).performClick();
        assertTrue(DeviceRig.await(() -> screen.findViewById(R.id.result_layout).isShown(), 3000));
        // The report name ends in today's date in yyyy_MM_dd, the same pattern as the named
        // reports.
        String today = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        // No customer: "Guest", no receiver; the answers alone measure no item, the cover has no pages after it.
        String html = mail(screen, "Guest_" + today + ".html", providerUri("Guest_" + today + ".html"));
        assertTrue(html.contains("<td>Guest</td>") && !html.contains("class=\"page-number\""));
    }
}
