/*
 * Defines the melanin comparison mode. It supplies the mode names and JSON key, keeps two empty
 * file-name lists, and returns null for the 3D file. It also resolves
 * SkinDefineData.getMelaninLevel by reflection, giving the base class a method that turns a result
 * value and skin type into a level.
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

public class MelaninCompareBundle extends CompareOneBundle {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * These lists start empty and are returned as the same instances to every caller.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public MelaninCompareBundle(Activity mActivity, JSONObject ProfileJson) {
		super(mActivity, ProfileJson);
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Melanin);
	}

	@Override
	public String getModeName() {
		return "Melanin";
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
		return "MODE_MELANIN";
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	public String getJSONKeyName(){
		return "Melanin";
	}

	@Override
	protected Method getCurrentModelLevelMethod(){
		Method method = null;
		try{
			// getMethod finds only public methods and needs an exact (int, int) signature. If the
			// lookup fails, the error is logged and null is returned.
			method = SkinDefineData.class.getMethod("getMelaninLevel", int.class, int.class);
		} catch (Exception e){
			Log.e("LEVELMETHOD", e.toString(), e);
		}
		return method;
	}
}
