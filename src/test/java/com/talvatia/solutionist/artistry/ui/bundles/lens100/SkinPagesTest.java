/*
 * Opens DiagnosisHighVersionActivity with a certified device and reaches its nine pages by index
 * through the tags of the item list's children. One test feeds idle and moisture readings to the
 * camera listener that a page installs, and checks the score for the pages at 1 and 5. The other
 * writes results, skin type, age and sebum zones into SharedData, then checks the stars and sub
 * titles each page shows after refreshAgeSkinType. Both tests work through the shared SharedData,
 * which is not reset here.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.DiagnosisHighVersionActivity;
import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The skin pages' rules: scores from the moisture sensor's readings, stars and rating from each item's level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SkinPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The singleton that the pages read results, skin type, age and sebum zones from; values set
     * in one test stay set.
     */
    private final SharedData data = SharedData.getInstance();
    private ViewGroup labels;

    @Before
    public void openDiagnosis() throws Exception {
        LitePreference.setCurrentDevice(app, new DeviceInfo(DeviceRig.SERIAL, 1, 0, "ASL_0001"));
        labels = (ViewGroup) Robolectric.buildActivity(DiagnosisHighVersionActivity.class).setup().get().findViewById(R.id.diagnosis_item_list);
        // Waits up to three seconds for the list to hold nine rows.
        assertTrue(DeviceRig.await(() -> labels.getChildCount() == 9, 3000));
    }

    DiagnosisBundle page(int index) {
        // Each row's tag holds its page; for example, indexes 1 and 5 give the two moisture-scored
        // pages.
        return (DiagnosisBundle) labels.getChildAt(index).getTag();
    }

    @Test
    public void hydrationAndElasticityScoreTheDropFromAirToSkinInThousands() throws Exception {
        // Reading in the air, on the skin, score: skin above air scores the least (1), a large drop at most 100.
        int[][] readings = {{150000, 120000, 98}, {150999, 130000, 74}, {150000, 149001, 10}, {150000, 155000, 1}, {150000, 20000, 100}};
        for (int index : new int[] {1, 5}) {
            DiagnosisBundle page = page(index);
            for (int[] reading : readings) {
                // setListener runs before each reading so that the page installs its listener on
                // CameraData again, and the sensor is fetched after that.
                page.setListener();
                ACameraListener sensor = CameraData.getInstance().getCameraListener();
                sensor.onIdle(reading[0]);
                sensor.onMoisture(reading[1]);
                // Calls DeviceRig.await with a condition that is always true and zero time before
                // the score is read.
                DeviceRig.await(() -> true, 0);
                assertEquals(reading[2], page.getResultValue());
            }
            // No reading in time: the score stays, the page says so.
            CameraData.getInstance().getCameraListener().onMoisture(-2);
            assertEquals(100, page.getResultValue());
            assertEquals(app.getString(R.string.TimeoutCheckMoisture), text(page, R.id.diagnosis_state));
        }
    }

    @Test
    public void eachPageRatesItsResultByTheLevelOfItsItemAndSkinType() {
        // Page, result, stars and rating for Asian skin, then stars for European skin.
        int[][] cases = {{3, 35, 4, R.string.LevelGood, 5}, {4, 85, 1, R.string.LevelIntensiveCare, 2},
                {6, 30, 3, R.string.LevelCareNeeded, 4}, {7, 48, 3, R.string.LevelCareNeeded, 4}, {8, 5, 5, R.string.LevelGood, 5}};
        for (int skinType = 0; skinType < 2; skinType++) {
            data.setSkinTypeValue(skinType);
            for (int[] c : cases) {
                DiagnosisBundle page = page(c[0]);
                // The result is stored in SharedData under the page's mode, which
                // refreshAgeSkinType then reads.
                data.setResultValue(page.getMode(), c[1]);
                page.refreshAgeSkinType();
                // The page's mode serves as the failure message, and the rating is cast to int, so
                // 4.0 becomes 4.
                assertEquals(page.getMode(), skinType == 0 ? c[2] : c[4], (int) ((RatingBar) page.getView().findViewById(R.id.diagnosis_result_star)).getRating());
                if (skinType == 0) assertEquals(page.getMode(), app.getString(c[3]), text(page, R.id.diagnosis_result_sub_title));
            }
        }
        // Hydration 45: normal for Asian skin, moist for European; elasticity 74 is firm at 10 and loose at 60.
        data.setHydrationResultValue(45);
        // Skin type is still 1 from the loop, European, so the moist text comes first.
        page(1).refreshAgeSkinType();
        assertEquals(app.getString(R.string.HydrationMoist), text(page(1), R.id.diagnosis_result_sub_title));
        data.setSkinTypeValue(0);
        page(1).refreshAgeSkinType();
        assertEquals(app.getString(R.string.Normal), text(page(1), R.id.diagnosis_result_sub_title));
        data.setElasticityIdleValue(74);
        page(5).refreshAgeSkinType();
        assertEquals(app.getString(R.string.ElasticityHigh), text(page(5), R.id.diagnosis_result_sub_title));
        data.setAgeValue(60);
        page(5).refreshAgeSkinType();
        assertEquals(app.getString(R.string.ElasticityLow), text(page(5), R.id.diagnosis_result_sub_title));
        // Sebum: the sum and the difference of the zones give dry, oily or combination skin.
        int[][] zones = {{9, 9, R.string.Dry}, {60, 40, R.string.Oily}, {90, 10, R.string.Combination}, {20, 20, R.string.Combination}};
        for (int[] zone : zones) {
            data.setSebumUResultValue(zone[0]);
            data.setSebumTResultValue(zone[1]);
            page(2).refreshAgeSkinType();
            assertEquals(app.getString(zone[2]), text(page(2), R.id.diagnosis_result_sub_title));
        }
    }

    static String text(DiagnosisBundle page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
