/*
 * Tags the cuticle comparison screen as lens 203 and reports no 3D file; the view setup is left
 * entirely to CuticleCompareBundle.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.CuticleCompareBundle;

import org.json.JSONObject;

public class Cuticle203CompareBundle extends CuticleCompareBundle {

    public Cuticle203CompareBundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "203";
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * Adds nothing to the base view setup.
     */
    @Override
    protected void initView(View parent) {
        super.initView(parent);
    }
}
