/*
 * Comparison-screen counterpart of the scalp-vessel exposure test for lens 202, built on the hair
 * compare base. It repeats the diagnosis bundle's mode strings, JSON key, result text lookup and
 * pinned selection indices. It returns null for the model-level method, for both file name lists
 * and for the 3D file name, and it defines no LED value or diagnosis task.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.bundles.HairCompareBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExposureOfScalpsVesselCompareBundle extends HairCompareBundle {

	public ExposureOfScalpsVesselCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getLenseType() {
		return "202";
	}
	
	
	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.ExposureOfScalp);
	}
	
	protected String getConstModeName() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	@Override
	protected String getResultStringByStar(int starCount) {
		
		ResultStringUtil rsu = new ResultStringUtil(getActivity());
		
		// Same lookup as the diagnosis bundle: mode, numeric result, lens 202 and the skin type
		// value from SharedData.
		return rsu.getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	
	
	@Override
	protected void setSelectedIndex(int mainIndex, int subIndex) {
		Log.v("CU", "call setSelected.. main : "+mainIndex);
		// Main index is forced to 8 before it reaches the base, so only subIndex from the caller
		// has any effect.
		super.setSelectedIndex(8, subIndex);
	}
	
	@Override
	public int[] getSelectedIndex() {
		int[] index = super.getSelectedIndex();
		// Main index always reads back as 0, and the sub index comes from element 1 of the base
		// array.
		return new int[]{0, index[1]};
	}
	
	@Override
	public String getJSONKeyName() {
		return "ExposureOfScalp";
	}

		
	@Override
	public String getMode() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	@Override
	public String getModeName() {
		return "ExposureOfScalp";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		// Returns null, so this bundle names no method for reading a model level.
		return null;
	}

	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}
	
}
