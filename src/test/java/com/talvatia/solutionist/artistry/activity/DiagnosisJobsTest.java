/*
 * Runs the skin diagnosis screen end to end on DiagnosisRig. picture() draws a 640x480 skin frame
 * that the camera device serves. measureAll answers the questionnaire and walks every page with
 * the device's key presses. The tests then check the scores and stored files, the result and
 * solution screens, saving to a chosen customer and reopening that diagnosis from history, plus
 * cases that must leave no result. Measurements land in the shared SharedData instance (data) and
 * in the DiagnosisBundle pages reached by index. Each step therefore waits through key or frames
 * for the state it needs before the next key press. Page indices follow the items turned on in
 * open, so they shift when items are left out.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.talvatia.apm.skin.diagnosis.DiagnosisTasksTest;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.db.DBHelper;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Skin diagnosis from Home's main menu, as the app starts it, with the camera device stand-in
 * serving a picture made here; saving and reviewing it; harmless mistakes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class DiagnosisJobsTest extends DiagnosisRig {
    /** Skin with brown spots, red patches and three fine lines, 640x480. */
    static int[] picture() {
        // Two layers from DiagnosisTasksTest.spots; the red layer starts from colour 0, so its
        // pixels without a spot stay 0.
        int[] pixels = DiagnosisTasksTest.spots(Color.rgb(220, 170, 150), Color.rgb(120, 90, 80), 12, 10);
        int[] red = DiagnosisTasksTest.spots(0, Color.rgb(230, 110, 120), 24, 10);
        // The red layer is laid over the base only from row 160 on (index 160 * 640), and only
        // where it is nonzero. The top 160 rows keep the base layer alone.
        for (int i = 160 * 640; i < pixels.length; i++) if (red[i] != 0) pixels[i] = red[i];
        // Line k starts at row 100 + 100k and drops one row every 20 px. For k = 0, x = 40 is row
        // 102 and x = 599 is row 129; the lowest point, row 329 for k = 2, stays inside the 480
        // rows.
        for (int k = 0; k < 3; k++)
            for (int x = 40; x < 600; x++) pixels[x + (100 + k * 100 + x / 20) * 640] = Color.rgb(160, 120, 110);
        return pixels;
    }

    /** Answers the first given questions with their first answer. */
    void answer(int count) {
        // front is the rig's current screen, here the diagnosis.
        ViewGroup questions = (ViewGroup) front.get().findViewById(R.id.question_container);
        for (int i = 0; i < count; i++) {
            // Each question's first answer is the first child of the first row in its answer
            // container.
            ViewGroup answers = (ViewGroup) questions.getChildAt(i).findViewById(R.id.answer_container);
            ((ViewGroup) answers.getChildAt(0)).getChildAt(0).performClick();
        }
    }

    /**
     * From the main menu: the questionnaire, then each page measured with the device's keys (down
     * to the next page, camera to preview and shoot, mode to analyse); the sensor reads 150000 in
     * the air and 120000 (hydration) or 130000 (elasticity) on the skin.
     */
    DiagnosisActivity measureAll() throws Exception {
        // With every item on there are nine pages, in this order: the questionnaire, hydration,
        // sebum, pore, melanin, elasticity, wrinkle, trouble, sensitivity.
        DiagnosisActivity screen = open(picture());
        assertEquals(9, labels().getChildCount());
        screen.findViewById(R.id.ok_btn).performClick();
        // Seventeen questions are answered.
        answer(17);
        // The device's controls are hidden on the questionnaire and appear on the first measuring
        // page.
        assertEquals(View.GONE, screen.findViewById(R.id.remote_controller).getVisibility());
        device.setMoisture(150000, 120000);
        down(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remote_controller).getVisibility());
        key("CB", () -> data.getHydrationResultValue() > 0);
        down(2);
        // The sebum page takes two pictures before one analysis key.
        shoot("Sebum_U");
        shoot("Sebum_T");
        key("AC", () -> data.getSebumTResultValue() > 0);
        // Pages 3 to 8 in order; the null entry is elasticity (page 5), which is read by the
        // sensor instead of a picture.
        String[] modes = {"Pore", "Melanin", null, "Wrinkle", "Trouble", "Sensitivity"};
        for (int i = 0; i < modes.length; i++) {
            down(3 + i);
            // Final so the lambda below can read this page's result.
            final DiagnosisBundle page = bundle(3 + i);
            if (modes[i] == null) {
                device.setMoisture(150000, 130000);
                key("CB", () -> data.getElasticityIdleValue() > 0);
            } else {
                shoot(modes[i]);
                key("AC", () -> page.getResultValue() > 0);
            }
        }
        return screen;
    }

    @Test
    public void diagnosisMeasuresEveryItemWithTheDevice() throws Exception {
        DiagnosisActivity screen = measureAll();
        // Exact values for the readings set in measureAll; the image-based scores below are only
        // required to be above 1.
        assertEquals(1, data.getQuestionResultValue());
        assertEquals(98, data.getHydrationResultValue());
        assertEquals(74, data.getElasticityIdleValue());
        // Prints the image-based scores, which depend on picture(), without asserting them.
        System.out.println("scores: sebum " + data.getSebumUResultValue() + "/" + data.getSebumTResultValue() + " pore " + data.getPoreResultValue()
                + " melanin " + data.getMelaninResultValue() + " wrinkle " + data.getWrinkleResultValue() + " acne " + data.getAcneResultValue()
                + " sensitivity " + data.getSensitivityResultValue());
        assertTrue(data.getSebumUResultValue() > 1 && data.getSebumTResultValue() > 1);
        for (String mode : new String[] {"Sebum_U", "Sebum_T"}) assertTrue(new File(Define.getDiagFile(mode)).exists());
        // The pages with a picture: pore, melanin, wrinkle, trouble and sensitivity. Elasticity
        // (5) is left out.
        for (int i : new int[] {3, 4, 6, 7, 8}) {
            DiagnosisBundle page = bundle(i);
            assertTrue(page.getMode(), page.getResultValue() > 1 && new File(page.getDiagFileName()).exists());
            RatingBar stars = (RatingBar) page.getView().findViewById(R.id.diagnosis_result_star);
            // Each page's stars equal the level SkinDefineData gives for its mode and result, with
            // 0 as the third argument.
            assertEquals(SkinDefineData.getSkinLevel(page.getMode(), page.getResultValue(), 0), (int) stars.getRating());
        }
        // Every page, the questionnaire included, shows its complete icon; only then is the result
        // button enabled.
        for (int i = 0; i < 9; i++) assertEquals(View.VISIBLE, labels().getChildAt(i).findViewById(R.id.ic_complete).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_show_result).isEnabled());
    }

    @Test
    public void resultRatesTheItemsRecommendsProductsAndASolution() throws Exception {
        DiagnosisActivity screen = measureAll();
        // The analysis key on the last measured page opens the result view.
        key("AC", () -> CameraData.getInstance().isResultView());
        View result = ((ViewGroup) screen.findViewById(R.id.result_layout)).getChildAt(0);
        // The result graph is captured to a file on a later draw, so frames keeps drawing until
        // that file exists.
        assertTrue(frames(() -> new File(Define.RESULT_GRAPH_CAPTURE_FILE).exists(), 3000));
        // The result is dated today in yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(result, R.id.result_layout_date));
        assertEquals(View.GONE, result.findViewById(R.id.result_hydration).findViewById(R.id.ic_caution).getVisibility());
        assertEquals(app.getString(R.string.Dry), text(result, R.id.result_utzone_result_text));
        assertEquals(app.getString(R.string.LevelCareNeeded), text(result, R.id.result_acne_result_title));
        assertEquals(app.getString(R.string.AcneResult2), text(result, R.id.result_acne_result_text));

        // Korea's products: sebum's is a fixed picture, trouble has none and only leads to its page.
        result.findViewById(R.id.result_sebum).performClick();
        // Picks the second entry of the sebum dialog, which opens the product picture with
        // ACTION_VIEW.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertTrue(product.getData().getPath().endsWith("/Product/pore_cleansing_masque.png"));
        result.findViewById(R.id.result_acne).performClick();
        AlertDialog move = ShadowAlertDialog.getLatestAlertDialog();
        // The trouble dialog offers a single entry, which moves to the trouble page (7) and leaves
        // the result view.
        assertEquals(1, move.getListView().getAdapter().getCount());
        shadowOf(move).clickOnItem(0);
        assertTrue(frames(() -> bundle(7).isResumed() && !CameraData.getInstance().isResultView(), 3000));
        // The page's samples beside its picture.
        bundle(7).getView().findViewById(R.id.compare_btn).performClick();
        assertTrue(frames(() -> screen.findViewById(R.id.compare_layout).isShown(), 3000));
        assertEquals(app.getString(R.string.Trouble) + " " + app.getString(R.string.SampleCompare), text(screen.findViewById(R.id.compare_layout), R.id.compare_mode_title));
        // The comparison pager holds three samples.
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.compare_pager)).getAdapter().getCount());
        // Back closes the comparison before returning to the result.
        screen.onBackPressed();

        // The result view is rebuilt, so its first child is fetched again.
        screen.findViewById(R.id.btn_show_result).performClick();
        assertTrue(frames(() -> CameraData.getInstance().isResultView(), 3000));
        result = ((ViewGroup) screen.findViewById(R.id.result_layout)).getChildAt(0);
        assertTrue(result.findViewById(R.id.show_recommend_product).isEnabled());
        result.findViewById(R.id.show_recommend_product).performClick();
        // Robolectric's legacy graphics cannot decode a picture file opened by URI: the solution
        // screen is shown without the product pictures.
        for (File picture : new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist/Product").listFiles()) picture.delete();
        Activity solution = next();
        // Melanin (39) and wrinkle (33) are the two highest items.
        assertEquals(app.getString(R.string.SolutionUpper) + " 4", text(solution.getWindow().getDecorView(), R.id.solution_type_label));
        // The category label joins the two item names with " | ".
        assertEquals(app.getString(R.string.Wrinkle) + " | " + app.getString(R.string.Spot), text(solution.getWindow().getDecorView(), R.id.category_label));
        // The analysis key closes the solution screen.
        key("AC", () -> solution.isFinishing());
    }

    @Test
    public void leavingSavesToTheChosenCustomerWhoseDiagnosisOpensReadOnly() throws Exception {
        // The customer that the chooser will list first; its profile path is empty.
        int user = (int) DBHelper.addUser(app, "", "Ann", "Lee", "Ann Lee", 30, 1, "ann@example.com", "", 0, "", 0, "2024-05-01 10:00:00");
        // Only hydration and pore are on, so there are three pages: the questionnaire (0),
        // hydration (1) and pore (2).
        DiagnosisActivity screen = open(picture(), true, false, true, false, false, false, false, false);
        assertEquals(3, labels().getChildCount());
        device.setMoisture(150000, 120000);
        down(1);
        key("CB", () -> data.getHydrationResultValue() > 0);
        down(2);
        shoot("Pore");
        key("AC", () -> data.getPoreResultValue() > 0);
        // Kept to compare with the saved row and with the reopened history.
        int pore = data.getPoreResultValue();

        // Leaving asks; "Save to a customer" opens the customer chooser. Backing out of it saves
        // nothing, and the device's keys work on.
        ActivityController<? extends Activity> diagnosis = front;
        screen.findViewById(R.id.main_menu_home).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_as_register).performClick();
        Activity chooser = next();
        chooser.onBackPressed();
        // Backing out returns no data; the diagnosis is then restarted and resumed as the front
        // screen.
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
        front = diagnosis.restart().resume();
        assertFalse(screen.isFinishing());
        // The up key still moves the diagnosis to page 1, so the device stays usable after the
        // cancelled save.
        key("MU", () -> bundle(1).isResumed());
        // The chooser's choice comes back to the diagnosis, which saves to that customer.
        screen.findViewById(R.id.main_menu_home).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_as_register).performClick();
        chooser = next();
        // Choosing the first customer row finishes the chooser with its result intent.
        Crm.row(chooser, R.id.customer_list, 0).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // front goes back to the diagnosis so that next() follows the screen it starts after
        // saving.
        front = diagnosis;
        JSONArray rows = DBHelper.getSkinDiagList(app, user);
        assertEquals(1, rows.length());
        JSONArray items = new JSONArray(rows.getJSONObject(0).getString("diagnosis_data"));
        // Two items in page order: hydration with 98, then pore.
        assertEquals(2, items.length());
        assertEquals(98, items.getJSONObject(0).getInt("Result"));
        JSONObject poreItem = items.getJSONObject(1);
        assertEquals(pore, poreItem.getInt("Result"));
        // ImagePath is relative to the customer's image folder; its parent is the day folder
        // holding both pore images.
        File folder = new File(Define.USER_IMAGE_DIR + user, poreItem.getString("ImagePath")).getParentFile();
        assertTrue(new File(folder, "Pore.jpg").exists() && new File(folder, "Pore_diag.jpg").exists());
        assertTrue(screen.isFinishing());
        // Saving finishes the diagnosis and starts Home.
        Activity home = next();

        // The diagnosis opened from the customer's history is read-only.
        home.findViewById(R.id.main_menu_crm).performClick();
        Activity crm = next();
        Crm.row(crm, R.id.customer_list, 0).performClick();
        Crm.row(crm, R.id.diagnosis_list, 0).performClick();
        screen = (DiagnosisActivity) next();
        // Reopened from history, the diagnosis shows eight pages and starts on page 0.
        assertTrue(frames(() -> labels().getChildCount() == 8 && bundle(0).isResumed(), 5000));
        assertTrue(CameraData.getInstance().isHistoryMode());
        assertEquals(98, data.getHydrationResultValue());
        assertEquals(pore, data.getPoreResultValue());
        assertTrue(new File(Define.getDiagFile("Pore")).exists());
        // Melanin was never measured, so it reads 0.
        assertEquals(0, data.getMelaninResultValue());
        down(1);
        down(2);
        // On the pore page the camera key is pressed, and a second of frames passes.
        device.press("CB");
        frames(() -> false, 1000);
        // In history mode the camera key opens no preview and the diagnosis button stays disabled.
        assertFalse(CameraData.getInstance().isPreviewVisible());
        assertFalse(bundle(2).getView().findViewById(R.id.diagnosis_btn).isEnabled());
        screen.onBackPressed();
        // Back starts a screen whose USER_INFO extra is the same customer's JSON.
        assertEquals(user, new JSONObject(shadowOf(screen).getNextStartedActivity().getStringExtra("USER_INFO")).getInt("user_id"));
        // Still one row: viewing a diagnosis from history saves nothing new.
        assertEquals(1, DBHelper.getSkinDiagList(app, user).length());
    }

    @Test
    public void unansweredQuestionsAndAShotWithoutPictureLeaveNoResult() throws Exception {
        // No picture is given, so the device serves no frame; the same three pages as above are
        // shown.
        DiagnosisActivity screen = open(null, true, false, true, false, false, false, false, false);
        // Only three of the questions are answered, which leaves no questionnaire result, no
        // complete icon and a disabled result button.
        answer(3);
        assertEquals(0, data.getQuestionResultValue());
        assertEquals(View.GONE, labels().getChildAt(0).findViewById(R.id.ic_complete).getVisibility());
        assertFalse(screen.findViewById(R.id.btn_show_result).isEnabled());

        // The device serves no picture: the shot keeps the page as it was.
        down(1);
        down(2);
        key("CB", () -> CameraData.getInstance().isPreviewVisible());
        // Keeps the same 1.1 s gap between preview and shot that shoot() keeps.
        Thread.sleep(1100);
        // The second key closes the preview, yet no original picture is written and the pore
        // result stays 0.
        key("CB", () -> !CameraData.getInstance().isPreviewVisible());
        frames(() -> false, 1000);
        assertFalse(new File(Define.getOrgFile("Pore")).exists());
        assertEquals(0, data.getPoreResultValue());
        assertFalse(bundle(2).getView().findViewById(R.id.diagnosis_btn).isEnabled());

        // Nothing measured: leaving asks nothing.
        screen.findViewById(R.id.main_menu_home).performClick();
        // With nothing measured, leaving goes straight to the Home class that
        // WakeLockActivity.getMyClass resolves, with no dialog.
        assertEquals(WakeLockActivity.getMyClass(app, "HomeActivity").getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
