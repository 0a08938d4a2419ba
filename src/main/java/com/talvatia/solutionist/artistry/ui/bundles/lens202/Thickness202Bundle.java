/*
 * Adapts the thickness measurement for lens 202. It sets the lens type, the LED value and the
 * gesture view, and turns off comparison after the base view is built. It also supplies the scale
 * ratio used when the stored calibration is unusable.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.bundles.ThicknessBundle;

import org.json.JSONObject;

public class Thickness202Bundle extends ThicknessBundle {

    public Thickness202Bundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "202";
    }

    @Override
    protected int getLED() {
        return 14;
    }

    @Override
    protected int getGestureViewId() {
        return R.id.gesture_view_202;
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

    /**
     * Uses the stored thickness calibration unless it is 0 or above 0.003, in which case the fixed
     * default of about 0.00238 is returned. Example: 0.0028 is kept, while 0.0035 is replaced.
     */
    @Override
    protected double getDefaultRatio() {
        double ratio = SharedData.getInstance().getThicknessCal();
        if (ratio > 0.003 || ratio == 0) {
            ratio = 0.0023799999999999997;
        }
        return ratio;
    }
}
