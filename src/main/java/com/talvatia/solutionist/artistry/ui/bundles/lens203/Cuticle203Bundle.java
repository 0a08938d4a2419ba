/*
 * Adapts the cuticle measurement for lens 203 with its own lens type and LED value, and reports no
 * 3D file.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.CuticleBundle;

import org.json.JSONObject;

public class Cuticle203Bundle extends CuticleBundle {

    public Cuticle203Bundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "203";
    }

    @Override
    protected int getLED() {
        return 17;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * Comparison is switched off only after the base class has finished building the view.
     */
    @Override
    protected void initView(View parent) {
        super.initView(parent);
        notUseCompare();
    }
}
