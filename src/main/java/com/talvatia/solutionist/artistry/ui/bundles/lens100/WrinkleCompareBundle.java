/*
 * Wrinkle variant of CompareOneBundle. It uses the same mode name, mode key, JSON key and 3D file
 * path as WrinkleBundle. The superclass computes the level through the method returned here by
 * reflection, not through a direct call.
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

public class WrinkleCompareBundle extends CompareOneBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Per-instance lists returned by reference, so callers share and change these objects.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	
	public WrinkleCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getDiagnosisModeName(Context cxt) {
		return cxt.getString(R.string.Wrinkle);
	}

	@Override
	public String getModeName() {
		return "Wrinkle";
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
		return "MODE_WRINKLE";
	}

	@Override
	public String get3DFileName() {
		return Define.get3DFile(getModeName());
	}

	@Override
	public String getJSONKeyName() {
		return "Wrinkle";
	}
	
	/**
	 * Looks up the public SkinDefineData.getWrinkleLevel(int, int), the same method WrinkleBundle
	 * calls directly. If the lookup fails, the error is logged and null is returned, so the caller
	 * must handle a null method.
	 */
	@Override
	protected Method getCurrentModelLevelMethod() {
		Method method = null;
		
		try {
			method = SkinDefineData.class.getMethod("getWrinkleLevel", int.class, int.class);	
		} catch (Exception e) {
			Log.e("LEVELMETHOD", e.toString(), e);
		}
		
		return method;
	}
}
