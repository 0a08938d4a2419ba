/*
 * Sensitivity comparison screen built on CompareOneBundle, supplying the hemoglobin mode name, the
 * mode and JSON keys, and two empty file lists. The level rule is passed by reflection, since
 * getCurrentModelLevelMethod hands back SkinDefineData.getSensitivityLevel for the base class to
 * use.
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

public class SensitivityCompareBundle extends CompareOneBundle {
	private final String TAG = getClass().getSimpleName();

	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String >();



	public SensitivityCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Hemoglobin);
	}

	@Override
	public String getModeName() {
		return "Sensitivity";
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
		return "MODE_SENSITIVITY";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getJSONKeyName() {
		return "Sensitivity";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		Method m = null;
		try {
			// Looked up by name with two int parameters; if the lookup fails, the error is logged
			// and null is returned.
			m = SkinDefineData.class.getMethod("getSensitivityLevel",
						int.class,
						int.class);


		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
		}

		return m;
	}
}
