/*
 * Tests the hair diagnosis pages without a camera. Before each test, SharedData's results are
 * cleared, a certified current device is stored and a bare Activity is built as the pages'
 * context. HairLossBundle is fed stored results through setExtras and checked for its text and
 * star level. DensityBundle is driven through its marker dialog with the open, tap and ok helpers,
 * each of which idles the main looper. Thickness202Bundle and Thickness203Bundle are checked for
 * the ratio they take from the calibration in SharedData.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lib.image.Image;
import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.DensityBundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens202.Thickness202Bundle;
import com.talvatia.solutionist.artistry.ui.bundles.lens203.Thickness203Bundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the hair pages rest on: class of hair loss, density sum, thickness from calibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class HairRulesTest {
    private Activity activity;

    /** The pages of a diagnosis screen with a certified device; the screen starts with no results. */
    @Before
    public void device() {
        // SharedData is a singleton that outlives each test, so its results are reset before
        // anything else.
        SharedData.getInstance().resetAllResult();
        LitePreference.setCurrentDevice(RuntimeEnvironment.getApplication(), new DeviceInfo(DeviceRig.SERIAL, 1, 0, "ASL_0001"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void storedHairLossNamesTypeAndClassOfEitherAppAndRebuildsItsPictures() throws Exception {
        // Makes sure Define.TEMP_DIR exists before the page works with its files.
        new File(Define.TEMP_DIR).mkdirs();
        HairLossBundle page = new HairLossBundle(activity, new JSONObject("{\"user_id\":1,\"gender\":0}"));
        // As the diagnosis screen does with a page, then with a man as its customer.
        page.onAnimationEnd();
        page.refreshGender();
        String[] texts = new String[2];
        // Mixed type (4), class IV: this app's score 57, the other platform's app's 50.
        for (int i = 0; i < 2; i++) {
            // Result packs type and score as type times 1000 plus score: 4057 is type 4 with score
            // 57, and 4050 is type 4 with score 50.
            page.setExtras(new JSONArray("[{\"Name\":\"HairLoss\",\"Result\":" + (4000 + (i == 0 ? 57 : 50)) + ",\"Result_Ext\":\"x.jpg\"}]"));
            page.refreshRatingBar();
            texts[i] = ((TextView) page.getView().findViewById(R.id.diagnosis_result_sub_result)).getText().toString();
            // Both scores must give level 3, and the two texts must be equal.
            assertEquals(3, page.getCurrentModeLevel());
        }
        assertEquals(activity.getString(R.string.HairTypeComplex) + " | " + activity.getString(R.string.Class) + " IV ("
                + activity.getString(R.string.Class4Desc) + ")", texts[0]);
        assertEquals(texts[0], texts[1]);
        // The class picture stands in for a diagnosis picture that is missing.
        assertTrue(new File(Define.getDiagFile("HairLoss_front")).exists());
        // Classes I to VII rate 5 to 1 stars.
        int[] stars = {5, 4, 3, 3, 2, 2, 1};
        for (int n = 1; n <= 7; n++) {
            // The score for class n is added to type 1's 1000; the level is read straight after
            // setExtras, without refreshRatingBar.
            page.setExtras(new JSONArray("[{\"Name\":\"HairLoss\",\"Result\":" + (1000 + HairConverter.getHairLossClassScore(n)) + "}]"));
            assertEquals(stars[n - 1], page.getCurrentModeLevel());
        }
    }

    @Test
    public void densityIsFiveTimesTheMarkersWeightsKeptWhenCancelled() throws Exception {
        new File(Define.TEMP_DIR).mkdirs();
        // A blank 640 by 480 picture is saved as the Density original, so the dialog has a picture
        // to mark.
        Image.saveImage(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), 100, Define.getOrgFile("Density"));
        DensityBundle page = new DensityBundle(activity, null);
        AlertDialog dialog = open(page);
        View picture = dialog.findViewById(R.id.img_picture);
        // Two taps with marker 3 and one with marker 1, then undo removes the last one; the kept
        // weights sum to 3 + 3 = 6, and five times 6 gives the extern value 30.
        dialog.findViewById(R.id.density_dialog_3).performClick();
        tap(picture);
        tap(picture);
        dialog.findViewById(R.id.density_dialog_1).performClick();
        tap(picture);
        dialog.findViewById(R.id.density_dialog_undo).performClick();
        ok(dialog);
        assertEquals(30.0, page.getExternResultValue(), 0);
        assertEquals(75, page.getResultValue());
        // Markers added and then cancelled are dropped; the next dialog counts the kept ones.
        dialog = open(page);
        tap(dialog.findViewById(R.id.img_picture));
        dialog.findViewById(R.id.density_cancel).performClick();
        // Idles the main looper so that the cancel is handled before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = open(page);
        assertTrue(((TextView) dialog.findViewById(R.id.density_count)).getText().toString().startsWith("30 "));
        // None at all: no hairs, the lowest rating.
        dialog.findViewById(R.id.density_dialog_reset).performClick();
        ok(dialog);
        assertEquals(100, page.getResultValue());
        assertEquals(1, page.getCurrentModeLevel());
        assertEquals("0 " + activity.getString(R.string.DensityUnit),
                ((TextView) page.getView().findViewById(R.id.diagnosis_result_sub_result)).getText().toString());
    }

    @Test
    public void thicknessUsesTheDevicesCalibrationWithinItsLensRange() {
        ThicknessBundle lens202 = new Thickness202Bundle(activity, null);
        ThicknessBundle lens203 = new Thickness203Bundle(activity, null);
        // Calibrations and the ratios each lens must report: lens 202 keeps 0.0025 and 0.0028 but
        // gives 0.00238 for 0.0031 and for 0, while lens 203 keeps only 0.0025 and gives 0.001875
        // for the rest.
        double[] calibrations = {0.0025, 0.0028, 0.0031, 0};
        double[] ratios202 = {0.0025, 0.0028, 0.00238, 0.00238};
        double[] ratios203 = {0.0025, 0.001875, 0.001875, 0.001875};
        for (int i = 0; i < calibrations.length; i++) {
            SharedData.getInstance().setThicknessCal(calibrations[i]);
            assertEquals(ratios202[i], lens202.getDefaultRatio(), 1e-6);
            assertEquals(ratios203[i], lens203.getDefaultRatio(), 1e-6);
        }
    }

    private AlertDialog open(DiagnosisBundle page) {
        // runDiagnosis is expected to show the marker dialog; the looper is idled so it shows, and
        // the latest AlertDialog is taken to be that dialog.
        page.runDiagnosis();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog dialog) {
        // Confirms with OK and idles so that the page's result is updated before the test reads
        // it.
        dialog.findViewById(R.id.density_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (50, 50) is taken as one tap on the picture; no ACTION_DOWN is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
    }
}
