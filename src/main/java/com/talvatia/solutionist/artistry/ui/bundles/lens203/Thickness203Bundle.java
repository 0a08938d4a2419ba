/*
 * Adapts the thickness measurement for lens 203. It sets the lens type, the LED value and the
 * gesture view, and turns off comparison after the base view is built. It also replaces an
 * unusable stored calibration with a fixed ratio.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness203Bundle extends ThicknessBundle {

    public Thickness203Bundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "203";
    }

    @Override
    protected int getLED() {
        return 16;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    @Override
    protected void initView(View parent) {
        super.initView(parent);
        notUseCompare();
    }

    @Override
    protected int getGestureViewId() {
        return R.id.gesture_view_203;
    }

    /**
     * Uses the stored thickness calibration unless it is 0 or above 0.0025, in which case 0.001875
     * is returned. Example: 0.002 is kept, while 0.003 is replaced.
     */
    @Override
    protected double getDefaultRatio() {
        double ratio = SharedData.getInstance().getThicknessCal();
        if (ratio > 0.0025 || ratio == 0) {
            ratio = 0.001875;
        }
        return ratio;
    }
}
