/*
 * Describes the acne ("Trouble") mode for the CompareOneBundle base, with the same mode name, mode
 * id and JSON key as AcneBundle. It does not compute a level itself. Instead it gives the base a
 * reflected handle to SkinDefineData.getAcneLevel(int, int), the same function AcneBundle calls
 * directly.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <b>Description</b>: Acne 비교 결과를 보여주기 위해 필요한 Bundle.</p>
 */
public class AcneCompareBundle extends CompareOneBundle {
	
    private final String TAG = getClass().getSimpleName();
	/**
	 * Both lists start empty and are returned by reference, so callers fill them in place.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
    private ArrayList<String> mDiagFileNames = new ArrayList<String>();

    /**
     * AcneCompareBundle Constructor
     * @param pActivity   owning activity.
     * @param pJson       customer info.
     */
    public AcneCompareBundle(Activity pActivity, JSONObject pJson) {
        super(pActivity, pJson);
    }

    @Override public String getModeName() { return "Trouble"; }
    @Override public ArrayList<String> getOrgFileNames() { return mOrgFileNames; }
    @Override public ArrayList<String> getDIagFileNames() { return mDiagFileNames; }
    @Override protected Method getCurrentModelLevelMethod() {
        Method lMethod = null;
        try {
            // The parameter types must match getAcneLevel's signature exactly. If the lookup
            // throws, the error is logged and null is returned, so the caller gets null rather
            // than an exception.
            lMethod = SkinDefineData.class.getMethod("getAcneLevel", int.class, int.class);
        } catch (Exception e) {
            Log.e("LEVELMETHOD", e.toString(), e);
        }
        return lMethod;
    }

    @Override public String getMode() { return "MODE_TROUBLE"; }
    @Override public String get3DFileName() { return null; }
    @Override public String getJSONKeyName() { return "Trouble"; }
    @Override public String getDiagnosisModeName(Context pContext) { return pContext.getString(R.string.Trouble); }
}
