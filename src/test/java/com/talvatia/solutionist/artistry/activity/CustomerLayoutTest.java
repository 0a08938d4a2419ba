/*
 * Drives the customer detail panel of the tablet customer list through two user journeys on a
 * 1280x800 dp screen. Each test starts the app through the Crm rig with a certified device, enters
 * one customer, taps that customer's row to show the CustomerLayout, and then checks views,
 * started intents, files and the database. The diagnosis test stores its records directly through
 * DatabaseAdapter. The image test runs a CameraDevice, joins its Wi-Fi through DeviceRig and waits
 * for the camera connection before it uses the image tools. tearDown drops the app's camera and
 * stops any device the test started, so the next test begins without them.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.activity.Crm.pick;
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
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.db.DatabaseAdapter;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CustomerLayout;
import com.talvatia.solutionist.artistry.utils.JpegUtil;
import com.talvatia.solutionist.artistry.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;

import standin.CameraDevice;

/** A customer's detail, opened from the list: the diagnosis history and the image management. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class CustomerLayoutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by the image test and null in the diagnosis test, which is why tearDown checks it
     * before calling stop.
     */
    private CameraDevice device;

    @After
    public void tearDown() {
        // Runs after both tests, because each one launches Home through Crm.home.
        DeviceRig.dropCamera();
        if (device != null) device.stop();
    }

    /**
     * A history row shows only the day part of the stored timestamp, so the asserted values leave
     * out the stored time.
     */
    private static String date(View row) {
        return text(row, R.id.diagnosis_date);
    }

    @Test
    public void historyOfSkinDiagnosesSortsOpensComparesAndDeletes() throws Exception {
        // The first customer entered gets id 1. The stored diagnoses and the DBHelper lookups
        // below all rely on that id.
        Activity crm = Crm.crm(Crm.home(Crm.certified("China")));
        // Ann's diagnoses: two skin ones and a hair one, saved by the diagnosis screens.
        Crm.enter(crm, "Ann", "Lee", "", false);
        // Stores diagnoses the way the diagnosis screens would, and closes the adapter before the
        // row tap so the detail reads them.
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        db.addSkinDiagnosis(1, new JSONArray("[{\"Name\":\"Hydration\",\"Result\":40},{\"Name\":\"Pore\",\"Result\":30}]"), "2024-01-01 10:00:00");
        db.addSkinDiagnosis(1, new JSONArray("[{\"Name\":\"Hydration\",\"Result\":55},{\"Name\":\"Sebum_U\",\"Result\":10},"
                + "{\"Name\":\"Sebum_T\",\"Result\":15}]"), "2024-02-01 10:00:00");
        // A hair record for the same customer, so the history count of two shows that only skin
        // records are listed.
        db.addHair2Diagnosis(1, new JSONArray("[{\"Name\":\"HairThickness\",\"Result\":40}]"), "2024-03-01 10:00:00");
        db.close();
        // On the tablet, tapping a row shows the detail inside the list activity rather than
        // starting a new one, so the layout is fetched from the activity.
        row(crm, R.id.customer_list, 0).performClick();
        CustomerLayout detail = ((CustomerListActivity) crm).getCustomerLayout();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Ann Lee", text(detail, R.id.user_info_name));

        // Newest first, the skin ones only; then oldest first.
        ListView history = (ListView) detail.findViewById(R.id.diagnosis_list);
        // Two of the three stored records are listed: the two skin ones.
        assertEquals(2, history.getAdapter().getCount());
        View newest = row(crm, R.id.diagnosis_list, 0);
        assertEquals("2024-02-01", date(newest));
        // The newest record holds Hydration 55, so that is what the first row shows.
        assertEquals("55", text(newest, R.id.hydration));
        // The newest record has Sebum_U 10 and Sebum_T 15, and its U/T zone cell shows the Dry
        // string resource.
        assertEquals(app.getString(R.string.Dry), text(newest, R.id.utzone));
        // Only the older record has a Pore value, so the second row shows the pore bullet.
        assertEquals(View.VISIBLE, row(crm, R.id.diagnosis_list, 1).findViewById(R.id.pore).findViewById(R.id.bullet).getVisibility());
        // A tap on the date header flips the order so the oldest record comes first.
        detail.findViewById(R.id.sortdate).performClick();
        assertEquals("2024-01-01", date(row(crm, R.id.diagnosis_list, 0)));

        // Tapping a history row starts the class that WakeLockActivity.getMyClass resolves for the
        // diagnosis screen. The row's record is passed as JSON in the DIAGNOSIS extra.
        row(crm, R.id.diagnosis_list, 0).performClick();
        Intent open = shadowOf(crm).getNextStartedActivity();
        assertEquals(WakeLockActivity.getMyClass(app, "DiagnosisActivity").getName(), open.getComponent().getClassName());
        assertEquals("2024-01-01 10:00:00", new JSONObject(open.getStringExtra("DIAGNOSIS")).getString("diagnosis_date"));

        // Both checked: compared (the values both have), then the older one deleted.
        row(crm, R.id.diagnosis_list, 0).findViewById(R.id.diagnosis_check).performClick();
        // With both rows checked, Compare starts a screen whose LEFT data keeps only Hydration,
        // the one value both records have, taking the older record's 40. Pore and the sebum values
        // exist on one side only, so they are dropped.
        row(crm, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        detail.findViewById(R.id.btn_customer_compare_diagnosis).performClick();
        JSONObject compared = new JSONObject(shadowOf(crm).getNextStartedActivity().getStringExtra("DIAGNOSIS"));
        assertEquals("[{\"Name\":\"Hydration\",\"Result\":40}]",
                compared.getJSONArray("diagnosis_data").getJSONObject(0).getJSONArray("LEFT").toString());
        // Unchecking the newer row leaves only the older one checked, so Delete and the OK in its
        // dialog remove just that record.
        row(crm, R.id.diagnosis_list, 1).findViewById(R.id.diagnosis_check).performClick();
        detail.findViewById(R.id.btn_customer_delete_diagnosis).performClick();
        Crm.ok();
        // The database read checks the deletion itself, and the adapter count checks that the list
        // refreshed.
        JSONArray left = DBHelper.getSkinDiagList(app, 1);
        assertEquals(1, left.length());
        assertEquals("2024-02-01 10:00:00", left.getJSONObject(0).getString("diagnosis_date"));
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void imagesTakenWithTheDeviceImportedNotedComparedAndDeleted() throws Exception {
        // Drops the app's camera before the device starts and Home launches, so the camera Home
        // creates is the one that connects to this device.
        DeviceRig.dropCamera();
        device = new CameraDevice(DeviceRig.SERIAL, DeviceRig.DATA).start();
        device.pointAppAt(app);
        Activity crm = Crm.crm(Crm.home(Crm.certified("China")));
        Crm.enter(crm, "Ann", "Lee", "", false);
        // The tablet joins the device's Wi-Fi; the camera the app started at Home connects.
        DeviceRig.joinWifi("ASL_0001");
        // Polls for up to 5000 ms until the camera reports a Wi-Fi connection, and fails the test
        // if it never does.
        assertTrue(DeviceRig.await(() -> LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI, 5000));
        row(crm, R.id.customer_list, 0).performClick();
        CustomerLayout detail = ((CustomerListActivity) crm).getCustomerLayout();
        // The picture button stays disabled until a filter mode is chosen. The LED button opens a
        // list dialog, and item 1 sets the Pore mode.
        detail.findViewById(R.id.img_crm_img_management).performClick();
        assertFalse(detail.findViewById(R.id.btn_take_picture).isEnabled());
        detail.findViewById(R.id.btn_viewer_led).performClick();
        pick(1);
        assertEquals("Pore", detail.getFilterModeName());

        // First press: the device's preview; second: its shot, kept with OK.
        detail.findViewById(R.id.btn_take_picture).performClick();
        // The first press starts the preview, which is awaited for up to 5 s. The one-second pause
        // keeps the preview running before the second press asks for the shot.
        assertTrue(DeviceRig.await(() -> CameraData.getInstance().isPreviewVisible(), 5000));
        Thread.sleep(1000);
        detail.findViewById(R.id.btn_take_picture).performClick();
        // The shot brings up a dialog titled with the mode name, awaited for up to 8 s. Its OK
        // stores the image.
        assertTrue(DeviceRig.await(() -> Crm.dialog() != null && Crm.dialog().isShowing() && "Pore".equals(shadowOf(Crm.dialog()).getTitle()), 8000));
        Crm.ok();
        // One image row exists for customer 1. Its ImagePath is relative to the customer
        // directory, the file name starts with the mode name, and a thumbnail of the same name
        // sits in ImageManagementThumb.
        ArrayList<JSONObject> images = DBHelper.getImageList(app, 1, null);
        assertEquals(1, images.size());
        File shot = new File(detail.getCustomerDirPath(), images.get(0).getString("ImagePath"));
        assertTrue(shot.getName().startsWith("Pore_") && shot.isFile());
        assertTrue(new File(detail.getCustomerDirPath(), "ImageManagementThumb/" + shot.getName()).isFile());

        // A note: written into the JPEG, read back when the image shows again.
        EditText note = (EditText) detail.findViewById(R.id.txt_description);
        // The note is saved when the field loses focus, so focus is taken first and dropped after
        // the text is set. JpegUtil then reads the description back from the file.
        note.requestFocus();
        note.setText("left cheek");
        note.clearFocus();
        assertEquals("left cheek", new JpegUtil(shot).getDescription());
        // Switching to the detail view and back reloads the image, which shows the note again as
        // read from the JPEG.
        detail.findViewById(R.id.img_crm_detail).performClick();
        detail.findViewById(R.id.img_crm_img_management).performClick();
        assertEquals("left cheek", note.getText().toString());

        // Two pictures from the gallery, into the Pore images again.
        detail.findViewById(R.id.btn_viewer_led).performClick();
        pick(1);
        // With the Pore mode chosen again, Import is enabled.
        assertTrue(detail.findViewById(R.id.btn_import).isEnabled());
        for (int i = 1; i <= 2; i++) {
            // Each pass writes a 64x48 JPEG, presses Import and answers the activity it started
            // for a result with a content URI.
            final File file = new File(app.getExternalFilesDir(null), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            detail.findViewById(R.id.btn_import).performClick();
            Intent pickIntent = shadowOf(crm).getNextStartedActivityForResult().intent;
            Uri picked = Uri.parse("content://gallery/images/" + i);
            // A one-row cursor that gives index 0 for every column and the file's path for every
            // string, so any column the activity queries resolves to the written file.
            shadowOf(crm.getContentResolver()).setCursor(picked, new BaseCursor() {
                @Override public int getCount() { return 1; }
                @Override public int getColumnIndexOrThrow(String column) { return 0; }
                @Override public boolean moveToFirst() { return true; }
                @Override public String getString(int column) { return file.getPath(); }
            });
            // Delivers RESULT_OK with the URI as its data, as a gallery picker would.
            shadowOf(crm).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        HListView strip = (HListView) detail.findViewById(R.id.img_list);
        Crm.idle();
        // Three images: the shot plus the two imports.
        assertEquals(3, strip.getAdapter().getCount());

        // Three checked: the four-image compare, which back closes; two: the two-image one.
        for (int i = 0; i < 3; i++) strip.getChildAt(i).findViewById(R.id.check).performClick();
        // Three checked images open the four-image compare, with the third slot visible and the
        // fourth invisible. Back closes it and returns to the detail.
        detail.findViewById(R.id.btn_compare).performClick();
        View four = detail.findViewById(R.id.compare_layout4);
        assertEquals(View.VISIBLE, four.getVisibility());
        assertEquals(View.VISIBLE, four.findViewById(R.id.compare_customer_third).getVisibility());
        assertEquals(View.INVISIBLE, four.findViewById(R.id.compare_customer_fourth).getVisibility());
        crm.onBackPressed();
        assertEquals(View.GONE, four.getVisibility());
        assertEquals(View.VISIBLE, detail.getVisibility());
        // Unchecking the third image leaves two, so Compare opens the two-image layout, where the
        // second slot shows the Pore mode string.
        strip.getChildAt(2).findViewById(R.id.check).performClick();
        detail.findViewById(R.id.btn_compare).performClick();
        View two = detail.findViewById(R.id.compare_layout);
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals(app.getString(R.string.Pore), text(two, R.id.customer_modename_second));
        two.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, two.getVisibility());

        // A long press deletes an image's entry.
        strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(2), 2, 2);
        // The long-click listener is called directly with position and id 2. It opens a confirm
        // dialog, and OK removes that image from both the database and the strip.
        Crm.ok();
        assertEquals(2, DBHelper.getImageList(app, 1, null).size());
        assertEquals(2, strip.getAdapter().getCount());
    }
}
