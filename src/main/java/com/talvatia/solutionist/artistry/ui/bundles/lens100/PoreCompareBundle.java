/*
 * Configures the pore comparison screen for CompareOneBundle. It names the mode "Pore", builds the
 * 3D file path through Define, and returns empty file-name lists created once in the constructor.
 * The superclass gets SkinDefineData.getPoreLevel through reflection to compute the result level.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class PoreCompareBundle extends CompareOneBundle {
    private final String TAG = getClass().getSimpleName();
    /**
     * These lists start empty and are returned as the same instances, so callers share whatever is
     * added to them.
     */
    private ArrayList<String> mOrgFileNames;
    private ArrayList<String> mDiagFileNames;
    public PoreCompareBundle(Activity activity, JSONObject customInfo) {
        super(activity, customInfo);
        mOrgFileNames = new ArrayList<String>();
        mDiagFileNames = new ArrayList<String>();
    }

    @Override
    public String getDiagnosisModeName(Context context) {
        return context.getString(R.string.Pore);
    }

    @Override
    public String getModeName() {
        return "Pore";
    }

    @Override
    public ArrayList<String> getOrgFileNames() {
        return mOrgFileNames;
    }

    @Override
    public ArrayList<String> getDIagFileNames() {
        return mDiagFileNames;
    }

    @Override
    public String getMode() {
        return "MODE_PORE";
    }

    @Override
    public String get3DFileName() {
        return Define.get3DFile(getModeName());
    }

    @Override
    public String getJSONKeyName() {
        return "Pore";
    }

    @Override
    protected Method getCurrentModelLevelMethod() {
        Method mResultGetter = null;

        try {
            Class<SkinDefineData> clz = SkinDefineData.class;
            mResultGetter = clz.getMethod("getPoreLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }

        return mResultGetter;
    }
}
