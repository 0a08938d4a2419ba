/*
 * Checks two result screens that read the SharedData singleton and the stored current device.
 * product() stores a device with the given sub-vendor, hands DiagnosisActivity.onProductClick a
 * bare View that carries only the result item's id, and then either counts the menu entries or
 * picks one and returns the path of the image started, relative to the Product folder. The product
 * test first creates empty files in that folder, since only the paths are compared. The solution
 * test sets six result values per case and reads the solution number and the two category labels
 * from a fresh SolutionActivity.
 */
package com.talvatia.solutionist.artistry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.DeviceRig;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.utils.LitePreference;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The result's choices: the product recommended by region and level, the solution from the two highest items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class ResultChoicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton: values set here are the ones the activities read, and they carry
     * over between cases unless resetAllResult clears them.
     */
    private final SharedData data = SharedData.getInstance();
    /**
     * Shared product images sit in this folder, and a device's own images sit in a subfolder named
     * by its serial.
     */
    private final File products = new File(Environment.getExternalStorageDirectory(), "Artistry/Solutionist/Product");
    /**
     * Built in productsFollowTheRegionAndTheLevel before product() is first called, because
     * product() clicks on it.
     */
    private DiagnosisActivity screen;

    /** Taps the result item and picks the menu entry; the product shown, or the number of entries when pick is -1. */
    private String product(String subVendor, int item, int pick) {
        // A new DeviceInfo on each call, so between calls only the sub-vendor changes.
        DeviceInfo info = new DeviceInfo(DeviceRig.SERIAL, 1, 0, "ASL_0001");
        info.setSubVendor(subVendor);
        LitePreference.setCurrentDevice(app, info);
        // The view is never attached to a layout; onProductClick is given only its id to act on.
        View view = new View(screen);
        view.setId(item);
        screen.onProductClick(view);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // With pick -1 the entry count comes back as text, for example "1" for a Korean pore item
        // whose menu holds a single entry.
        if (pick < 0) return "" + menu.getListView().getAdapter().getCount();
        shadowOf(menu).clickOnItem(pick);
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals("image/*", shown.getType());
        // The greedy ".*" strips everything up to the last "/Product/", so a device image returns
        // as "<serial>/product_pore_0" and a shared one as its bare file name.
        return shown.getData().getPath().replaceFirst(".*/Product/", "");
    }

    @Test
    public void productsFollowTheRegionAndTheLevel() throws Exception {
        LitePreference.setCurrentDevice(app, new DeviceInfo(DeviceRig.SERIAL, 1, 0, "ASL_0001"));
        screen = Robolectric.buildActivity(DiagnosisHighVersionActivity.class).setup().get();
        // The item list fills after setup, so the test polls for its nine rows before clicking
        // anything.
        assertTrue(DeviceRig.await(() -> ((ViewGroup) screen.findViewById(R.id.diagnosis_item_list)).getChildCount() == 9, 3000));
        // The serial subfolder must exist before the two device image files inside it can be
        // created.
        new File(products, DeviceRig.SERIAL).mkdirs();
        for (String name : new String[] {"pore_cleansing_masque.png", "anti_blemish.png", DeviceRig.SERIAL + "/product_pore_0", DeviceRig.SERIAL + "/product_hydration_1"})
            new File(products, name).createNewFile();
        // Pore 35 and hydration 45 pick the levels that choose the Southeast Asian products below;
        // for pore 35 that is level 4 and product 0.
        data.setPoreResultValue(35);
        data.setHydrationResultValue(45);

        // Korea: fixed products for sebum and sensitivity, none for trouble; the other items only lead to their page.
        assertEquals("pore_cleansing_masque.png", product("Korea", R.id.result_sebum, 1));
        // solutions_logo.png is never created by this test, so the returned path is checked only
        // as text.
        assertEquals("solutions_logo.png", product("Korea", R.id.result_sensitivity, 1));
        assertEquals("1", product("Korea", R.id.result_acne, -1));
        assertEquals("1", product("Korea", R.id.result_pore, -1));
        assertEquals("anti_blemish.png", product("China", R.id.result_acne, 1));
        // Southeast Asia: the device's product of the item's level, good levels first (pore 35: level 4, product 0).
        assertEquals(DeviceRig.SERIAL + "/product_pore_0", product("Singapore", R.id.result_pore, 1));
        assertEquals(DeviceRig.SERIAL + "/product_hydration_1", product("Singapore", R.id.result_hydration, 1));
        // Melanin has no file created here, and the same solutions_logo.png path comes back as for
        // Korean sensitivity.
        assertEquals("solutions_logo.png", product("Singapore", R.id.result_melanin, 1));
    }

    @Test
    public void solutionComesFromTheTwoHighestItems() {
        // Hydration, elasticity (air reading), age, pore, melanin, wrinkle; solution; categories.
        int[][] cases = {{10, 0, 10, 0, 50, 0, 1, R.string.Hydration, R.string.Radiance}, {0, 0, 10, 70, 60, 0, 2, R.string.Sagging, R.string.Spot},
                {0, 20, 30, 0, 50, 0, 3, R.string.Radiance, R.string.Elasticity}, {30, 0, 10, 0, 0, 80, 4, R.string.Wrinkle, R.string.Spot},
                {0, 0, 10, 40, 0, 40, 2, R.string.Sagging, R.string.Spot}};
        // Each row holds six inputs in the order given by the comment above, then the expected
        // solution number and two category string ids; the first row, hydration 10, age 10 and
        // melanin 50, expects solution 1 with Hydration | Radiance.
        for (int[] c : cases) {
            // Clears the previous case, so any value a row leaves at zero really is zero.
            data.resetAllResult();
            data.setHydrationResultValue(c[0]);
            data.setElasticityIdleValue(c[1]);
            data.setAgeValue(c[2]);
            data.setPoreResultValue(c[3]);
            data.setMelaninResultValue(c[4]);
            data.setWrinkleResultValue(c[5]);
            // A new activity for each case, so its labels reflect only this case's values.
            SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class).setup().get();
            // The expected label is the SolutionUpper string, a space and the number, for example
            // "<SolutionUpper> 3" for the third row.
            assertEquals(app.getString(R.string.SolutionUpper) + " " + c[6], ((TextView) solution.findViewById(R.id.solution_type_label)).getText().toString());
            // The two categories are joined with " | ", in the order listed in the row.
            assertEquals(app.getString(c[7]) + " | " + app.getString(c[8]), ((TextView) solution.findViewById(R.id.category_label)).getText().toString());
        }
    }
}
