package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.DiagnosisTasksTest;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/**
 * Hair diagnosis from Home's main menu in the hair mode that the last start with a device of
 * both hair lenses kept, the camera device stand-in serving a scalp picture made here and the
 * tablet's own camera taking the hair loss photos; the result, and saving it to a customer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp", shadows = HairJobsTest.TabletCamera.class)
public class HairJobsTest extends DiagnosisRig {
    /** A certified device of the company with the skin and both hair lenses (model D: 201, FULL). */
    static final String FULL = "K1DDAEFBC00001X";

    /** The tablet's own camera, as the test sets it up: a picture is a 1280x720 photo of dark hair on skin. */
    @Implements(Camera.class)
    public static class TabletCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            int[] pixels = new int[1280 * 720];
            for (int i = 0; i < pixels.length; i++) pixels[i] = i % 1280 < 640 - i / 1280 ? Color.rgb(40, 30, 25) : Color.rgb(225, 180, 160);
            jpeg.onPictureTaken(Utils.getBitmapToByteArray(Bitmap.createBitmap(pixels, 1280, 720, Bitmap.Config.ARGB_8888)), camera);
        }
    }

    /** The tablet has a back camera that previews at 1280x720. */
    static void tabletCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        camera.setParameters(params);
        camera.release();
    }

    /** Scalp with white flakes, red spots and a dark hair 19 pixels wide from top to bottom at x 300, 640x480. */
    static int[] scalp() {
        int[] pixels = DiagnosisTasksTest.spots(Color.rgb(160, 120, 110), Color.WHITE, 12, 10);
        int[] red = DiagnosisTasksTest.spots(0, Color.rgb(220, 90, 100), 24, 12);
        for (int i = 240 * 640; i < pixels.length; i++) if (red[i] != 0) pixels[i] = red[i];
        for (int y = 0; y < 480; y++) for (int x = 300; x < 319; x++) pixels[x + y * 640] = Color.rgb(30, 20, 20);
        return pixels;
    }

    /**
     * Hair loss: the camera key previews the next zone with the tablet's camera (the OS makes its
     * surface), a tap on the preview shoots.
     */
    void photo(int zone) throws InterruptedException {
        device.press("CB");
        FrameLayout preview = (FrameLayout) bundle(0).getView().findViewById(zone).findViewById(R.id.camera_image);
        assertTrue(frames(() -> preview.getChildCount() > 0, 5000));
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 480, 640);
        }
        preview.performClick();
        assertTrue(frames(() -> preview.getVisibility() == View.GONE, 3000));
    }

    /** The mode key opens the page's dialog (not the progress shown while it is made), which is returned. */
    AlertDialog dialog() throws InterruptedException {
        return dialog(() -> device.press("AC"));
    }

    /** The dialog that open shows, for example with the page's diagnosis button. */
    AlertDialog dialog(Runnable open) throws InterruptedException {
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        open.run();
        assertTrue(frames(() -> ShadowAlertDialog.getLatestAlertDialog() != last && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 15000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The page's sample choice: the category so many to the right of the first, its sample, OK. */
    void choose(int category, int sample) throws InterruptedException {
        AlertDialog dialog = dialog();
        for (int i = 0; i < category; i++) dialog.findViewById(R.id.to_right).performClick();
        ((ViewGroup) dialog.findViewById(R.id.samples_layout)).getChildAt(sample).performClick();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    void click(View button) throws InterruptedException {
        button.performClick();
        frames(() -> false, 300);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Thickness: taps beside both edges of the picture's hair in the lens's view, OK. */
    void thickness(int gestureView) throws InterruptedException {
        shoot("Thickness");
        AlertDialog dialog = dialog();
        tap(dialog.findViewById(gestureView), 280, 200);
        tap(dialog.findViewById(gestureView), 340, 200);
        click(dialog.findViewById(R.id.density_ok));
    }

    String sub(int page) {
        return text(bundle(page).getView(), R.id.diagnosis_result_sub_result);
    }

    /** A text that the app reads by name. */
    String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    String body(int page) {
        return text(bundle(page).getView(), R.id.diagnosis_result_text);
    }

    View result(DiagnosisActivity screen) throws InterruptedException {
        screen.findViewById(R.id.btn_show_result).performClick();
        assertTrue(frames(() -> CameraData.getInstance().isResultView(), 3000));
        return ((ViewGroup) screen.findViewById(R.id.result_layout)).getChildAt(0);
    }

    /** Leaving for Home, "Save to a customer" and the customer chooser's first row. */
    void saveToFirstCustomer(DiagnosisActivity screen) {
        screen.findViewById(R.id.main_menu_home).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_as_register).performClick();
        Activity chooser = next();
        Crm.row(chooser, R.id.customer_list, 0).performClick();
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void hairIIMeasuresEveryItemAndSavesToTheCustomer() throws Exception {
        tabletCamera();
        LitePreference.setBoolean(app, "USE_ALGORITHM", true);
        int user = (int) DBHelper.addUser(app, "", "Bo", "Kim", "Bo Kim", 40, 0, "", "", 0, "", 0, "2024-05-01 10:00:00");
        DiagnosisActivity screen = open(1, FULL, scalp());
        assertEquals(7, labels().getChildCount());
        screen.findViewById(R.id.select_gender).performClick();

        // Hair loss: the two photos, then type O and class III of the men's classes.
        photo(R.id.uzone_diagnosis_start);
        photo(R.id.tzone_diagnosis_start);
        AlertDialog dialog = dialog();
        dialog.findViewById(R.id.to_right).performClick();
        dialog.findViewById(R.id.loss_tw_3_icon).performClick();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2043, bundle(0).getResultValue());
        assertEquals(3, (int) ((RatingBar) bundle(0).getView().findViewById(R.id.diagnosis_result_star)).getRating());
        assertEquals(app.getString(R.string.HairTypeO) + " | " + app.getString(R.string.Class) + " III (" + app.getString(R.string.Class3Desc) + ")", sub(0));

        // Scalp: the oily category's third sample.
        down(1);
        shoot("ScalpStatus");
        choose(1, 2);
        // The sensitive category, right of the oily one, shows its name.
        assertEquals(app.getString(R.string.Sensitivity), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.to_right_text)).getText().toString());
        assertEquals(58, bundle(1).getResultValue());
        assertEquals(string("ScalpStatusOily3"), body(1));

        // Density: two markers of one hair, one of two: 4 hairs, 20 per cm².
        down(2);
        shoot("Density");
        dialog = dialog();
        View picture = dialog.findViewById(R.id.img_picture);
        tap(picture, 40, 40);
        tap(picture, 100, 40);
        dialog.findViewById(R.id.density_dialog_2).performClick();
        tap(picture, 200, 100);
        click(dialog.findViewById(R.id.density_ok));
        assertEquals(83, bundle(2).getResultValue());
        assertEquals("20 " + app.getString(R.string.DensityUnit), sub(2));

        // Keratin and redness: the analysis of the picture.
        for (int i = 3; i <= 4; i++) {
            final DiagnosisBundle page = bundle(i);
            down(i);
            shoot(page.getModeName());
            key("AC", () -> page.getResultValue() > 0);
            assertTrue(new File(page.getDiagFileName()).exists());
        }

        // Thickness: the hair is 20 pixels from edge to edge, times the device's calibration.
        down(5);
        thickness(R.id.gesture_view_202);
        assertEquals(20 * 0.00238, data.getExternResultValue("MODE_HAIR_THICKNESS"), 1e-9);
        assertEquals("0.048 mm", sub(5));
        assertEquals(37, bundle(5).getResultValue());
        // Measured again beside the hair (0.000) and cancelled, it stays, also through an OK without measuring.
        View again = bundle(5).getView().findViewById(R.id.diagnosis_btn);
        dialog = dialog(again::performClick);
        tap(dialog.findViewById(R.id.gesture_view_202), 100, 200);
        tap(dialog.findViewById(R.id.gesture_view_202), 200, 200);
        assertEquals("0.000", ((TextView) dialog.findViewById(R.id.thickness_length)).getText().toString());
        click(dialog.findViewById(R.id.density_cancel));
        click(dialog(again::performClick).findViewById(R.id.density_ok));
        assertEquals(20 * 0.00238, data.getExternResultValue("MODE_HAIR_THICKNESS"), 1e-9);
        assertEquals("0.048 mm", sub(5));

        // Hair pore: the good category's second sample.
        down(6);
        shoot("HairPore");
        choose(0, 1);
        assertEquals(4, bundle(6).getResultValue());
        assertEquals(string("HairPoreStatusGood2"), body(6));

        View result = result(screen);
        assertEquals(" : " + sub(0), text(result, R.id.result_hairloss_result_text));
        assertEquals(app.getString(R.string.HairLossLevel3), text(result, R.id.result_hairloss_status));
        assertEquals(app.getString(R.string.HairDensityIntensiveCare), text(result, R.id.result_hair_density));
        result.findViewById(R.id.btn_close).performClick();

        // A man's diagnosis saved to a man: no question.
        saveToFirstCustomer(screen);
        JSONArray rows = DBHelper.getHair2DiagList(app, user);
        assertEquals(7, new JSONArray(rows.getJSONObject(0).getString("diagnosis_data")).length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hairIIIMeasuresEveryItemAndAsksBeforeSavingToTheOtherGender() throws Exception {
        tabletCamera();
        int user = (int) DBHelper.addUser(app, "", "Bo", "Kim", "Bo Kim", 40, 0, "", "", 0, "", 0, "2024-05-01 10:00:00");
        DiagnosisActivity screen = open(2, FULL, scalp());
        assertEquals(4, labels().getChildCount());

        // Hair loss of a woman (the guest's gender): class II.
        photo(R.id.uzone_diagnosis_start);
        photo(R.id.tzone_diagnosis_start);
        AlertDialog dialog = dialog();
        dialog.findViewById(R.id.loss_tw_2_icon).performClick();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(5029, bundle(0).getResultValue());

        // Hair pore: the hair loss category's fifth sample (the algorithm setting is off).
        down(1);
        shoot("HairPore");
        choose(7, 4);
        assertEquals(97, bundle(1).getResultValue());
        assertEquals(string("HairPoreStatusHairLoss5"), body(1));

        // Thickness with the calibration of the device's 203 lens (its default would be 0.001875).
        down(2);
        thickness(R.id.gesture_view_203);
        assertEquals("0.036 mm", sub(2));

        // Cuticle: the damaged category's first sample.
        down(3);
        shoot("Cuticle");
        choose(2, 0);
        assertEquals(61, bundle(3).getResultValue());
        assertEquals(app.getString(R.string.CuticleStatusResult3_1), body(3));

        View result = result(screen);
        assertEquals(" : " + app.getString(R.string.HairTypeWoman) + " | " + app.getString(R.string.Class) + " II ("
                + app.getString(R.string.Class2Desc) + ")", text(result, R.id.result_hairloss_result_text));
        result.findViewById(R.id.btn_close).performClick();

        // A woman's hair loss saved to a man asks first: Cancel saves nothing, OK saves.
        saveToFirstCustomer(screen);
        assertEquals(app.getString(R.string.ConflictGender), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, DBHelper.getHair3DiagList(app, user).length());
        saveToFirstCustomer(screen);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        JSONArray items = new JSONArray(DBHelper.getHair3DiagList(app, user).getJSONObject(0).getString("diagnosis_data"));
        assertEquals(5029, items.getJSONObject(0).getInt("Result"));
        assertEquals(0.036, items.getJSONObject(2).getDouble("ExValue"), 1e-9);
        assertEquals(4, items.length());
    }
}
