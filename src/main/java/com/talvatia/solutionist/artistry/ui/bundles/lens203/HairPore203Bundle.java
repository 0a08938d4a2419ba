/*
 * Adapts the hair-pore measurement for lens 203 with its own lens type and LED value, and reports
 * no 3D file.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens203;

import android.app.Activity;
import android.view.View;

import com.talvatia.solutionist.artistry.ui.bundles.HairPoreBundle;

import org.json.JSONObject;

public class HairPore203Bundle extends HairPoreBundle {

    public HairPore203Bundle(Activity activity, JSONObject customerInfo) {
        super(activity, customerInfo);
    }

    @Override
    public String getLenseType() {
        return "203";
    }

    @Override
    protected int getLED() {
        return 15;
    }

    @Override
    public String get3DFileName() {
        return null;
    }

    /**
     * notUseCompare runs after the base view setup, so it acts on the finished view.
     */
    @Override
    protected void initView(View parent) {
        super.initView(parent);
        notUseCompare();
    }
}
