/*
 * Walks a customer through a Thai device's consent screen and then the new-customer form. The form
 * is checked for a missing name and an invalid email, takes a photo from a camera app, and then
 * the customer is edited with a gallery photo and deleted. After each step the stored user row and
 * the list's detail view are checked. The helper install registers a resolver so the picture
 * chooser's camera and gallery choices can start an intent. The helper photo writes a JPEG of a
 * given size and closes the stream, and type sets a field's text.
 */
package com.talvatia.solutionist.artistry.activity;

import static com.talvatia.solutionist.artistry.activity.Crm.pick;
import static com.talvatia.solutionist.artistry.activity.Crm.row;
import static com.talvatia.solutionist.artistry.activity.Crm.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.Define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A customer entered, edited and deleted on the screens the list opens, after the terms' consent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class NewCustomerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home made the app's camera (CameraData keeps it across tests). */
    @After
    public void tearDown() {
        DeviceRig.dropCamera();
    }

    /** An app of the tablet (camera, gallery) that answers action. */
    private void install(String action, Uri data) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Package and class names come from the action string, and the resolver answers only an
        // intent with this exact action and data.
        info.activityInfo.packageName = action;
        info.activityInfo.name = action + ".App";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action, data), info);
    }

    private static void photo(OutputStream out, int size) throws Exception {
        // try-with-resources closes the stream, so the file is complete before the result is
        // handed to the form.
        try (OutputStream o = out) {
            // The bitmap is a plain square compressed at quality 90; later checks look only at the
            // file existing or being non-empty.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void consentFirstThenChecksPhotoEditAndDelete() throws Exception {
        install(MediaStore.ACTION_IMAGE_CAPTURE, null);
        install(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Activity crm = Crm.crm(Crm.home(Crm.certified("Thai")));

        // A Thai device: the consent comes first, and both boxes must be ticked.
        crm.findViewById(R.id.btn_crm_new_customer).performClick();
        Activity consent = Crm.next(crm);
        View ok = consent.findViewById(R.id.privacy_ok);
        consent.findViewById(R.id.privacy_first_ok).performClick();
        // OK stays disabled while only one of the two boxes is ticked.
        assertFalse(ok.isEnabled());
        consent.findViewById(R.id.privacy_second_ok).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        Crm.back(crm, consent);
        Activity form = Crm.next(crm);
        assertEquals(NewCustomerActivity.class, form.getClass());

        // No name: refused with its message.
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.PleaseInputInfo), shadowOf(Crm.dialog()).getMessage());
        assertFalse(form.isFinishing());
        type(form, R.id.first_name_view, "Bo");
        ((EditText) form.findViewById(R.id.first_name_view)).append("?");
        type(form, R.id.last_name_view, "Kim");
        // "bo@" has no domain and is refused with InvalidEmailAddr before anything is saved.
        type(form, R.id.email, "bo@");
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals(app.getString(R.string.InvalidEmailAddr), shadowOf(Crm.dialog()).getMessage());
        type(form, R.id.email, "bo@example.com");
        form.findViewById(R.id.age_selector).performClick();
        // Age choice 2 is stored as an age of 30.
        pick(2);
        form.findViewById(R.id.select_gender).performClick();
        form.findViewById(R.id.skintype_selector).performClick();
        pick(1);
        type(form, R.id.memo, "dry cheeks");
        // The photo from the camera app, written where the form asked.
        long asked = System.currentTimeMillis();
        form.findViewById(R.id.user_info_picture).performClick();
        // Choice 0 of the picture menu starts the camera app; choice 2 later starts the gallery.
        pick(0);
        Intent shoot = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture file is <now>.jpg right inside external storage.
        long named = Long.parseLong(output.getLastPathSegment().replace(".jpg", ""));
        assertTrue(output.toString(), named >= asked && named <= System.currentTimeMillis());
        // The 80x80 photo is written to the exact URI the form asked for, before RESULT_OK is
        // delivered.
        photo(form.getContentResolver().openOutputStream(output), 80);
        shadowOf(form).receiveResult(shoot, Activity.RESULT_OK, null);
        form.findViewById(R.id.btn_ok).performClick();
        assertTrue(form.isFinishing());
        Crm.back(crm, form);

        JSONObject bo = DBHelper.getUserList(app).getJSONObject(0);
        assertEquals("Bo Kim", bo.getString("name"));
        assertEquals(30, bo.getInt("age"));
        // The gender button was clicked once, and the stored gender is 0.
        assertEquals(0, bo.getInt("gender"));
        assertEquals("bo@example.com", bo.getString("email"));
        assertEquals("dry cheeks", bo.getString("memo"));
        assertEquals(1, bo.getInt("skin_type"));
        assertTrue(new File(bo.getString("profile_image_path")).isFile());

        // Edit from the detail: a new first name and a photo from the gallery; the images stay.
        File image = new File(Define.USER_IMAGE_DIR + "1/ImageManagement/Pore_20240101_100000.jpg");
        image.getParentFile().mkdirs();
        photo(new FileOutputStream(image), 64);
        row(crm, R.id.customer_list, 0).performClick();
        View detail = ((CustomerListActivity) crm).getCustomerLayout();
        detail.findViewById(R.id.ic_action_customer_edit).performClick();
        form = Crm.next(crm);
        assertEquals("Bo", text(form.getWindow().getDecorView(), R.id.first_name_view));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delete_user).getVisibility());
        form.findViewById(R.id.user_info_picture).performClick();
        pick(2);
        Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
        File picked = new File(app.getExternalFilesDir(null), "picked.jpg");
        photo(new FileOutputStream(picked), 50);
        // The gallery's answer carries the picked file's URI as the intent data, and the form
        // shows it straight away.
        shadowOf(form).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) form.findViewById(R.id.user_info_picture)).getDrawable());
        type(form, R.id.first_name_view, "Bora");
        form.findViewById(R.id.btn_ok).performClick();
        Crm.back(crm, form);
        assertEquals("Bora Kim", DBHelper.getUser(app, 1).getString("name"));
        assertEquals("Bora Kim", text(detail, R.id.user_info_name));
        // The image file written before the edit is still non-empty after saving.
        assertTrue(image.length() > 0);

        // Delete from the edit screen: the detail closes.
        detail.findViewById(R.id.ic_action_customer_edit).performClick();
        form = Crm.next(crm);
        form.findViewById(R.id.btn_delete_user).performClick();
        Crm.ok();
        Crm.back(crm, form);
        assertEquals(0, DBHelper.getUserList(app).length());
        // Deleting the customer empties the user table and hides the detail view on the list
        // screen.
        assertEquals(View.GONE, detail.getVisibility());
    }
}
