/*
 * Defines the melanin diagnosis mode. It keeps its result in SharedData through setResultValue and
 * getResultValue, and builds a MelaninDiagnosisAsync task with the caller's listener.
 * executeDiagnosisTask runs that task with the original and diagnosis file paths from Define,
 * followed by seven MELA_ algorithm parameters read from AlgoUtil. getCurrentModeLevel combines
 * the stored result with the user's skin type through SkinDefineData.getMelaninLevel.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.MelaninDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class MelaninBundle extends DiagnosisBundle {
	private final String TAG = this.getClass().getSimpleName();
	
	/**
	 * Both lists start empty and are returned directly, so every caller gets the same list
	 * instance and sees changes made by others.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();

	public MelaninBundle(Activity mActivity, JSONObject ProfileJson) {
		super(mActivity,ProfileJson);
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
	public int getResultValue() {
		return SharedData.getInstance().getMelaninResultValue();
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
	public String getOrgFileName() {
		return Define.getOrgFile(getModeName());
	}

	@Override
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Logs the seven algorithm parameters that executeDiagnosisTask will pass to the task
		// next.
		Log.e(TAG, "melaL: "+AlgoUtil.getAlgo("MELA_L"));
		Log.e(TAG, "melaB1: "+AlgoUtil.getAlgo("MELA_B1"));
		Log.e(TAG, "melaA1: "+AlgoUtil.getAlgo("MELA_A1"));
		Log.e(TAG, "melaB2: "+AlgoUtil.getAlgo("MELA_B2"));
		Log.e(TAG, "melaR1: "+AlgoUtil.getAlgo("MELA_R1"));
		Log.e(TAG, "melaR2: "+AlgoUtil.getAlgo("MELA_R2"));
		Log.e(TAG, "melaW: "+AlgoUtil.getAlgo("MELA_W"));
		return new MelaninDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Argument order is fixed: the original file, the diagnosis file, then MELA_L, B1, A1, B2,
		// R1, R2 and W. The task must read its parameters in exactly this order. The method
		// returns true whenever execute returns without throwing.
		task.execute(getOrgFileName(), getDiagFileName(),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_L")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_B1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_A1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_B2")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_R1")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_R2")),
				Integer.valueOf(AlgoUtil.getAlgo("MELA_W")));

		return true;
	}

	@Override
	public String getMode() {
		return "MODE_MELANIN";
	}

	@Override
	protected int[] getCompareImages() {
		// Index 0 holds the good sample, 1 the normal sample and 2 the bad sample.
		int[] array = new int[3];
		array[0] = R.drawable.sample_melanin_good;
		array[1] = R.drawable.sample_melanin_normal;
		array[2] = R.drawable.sample_melanin_bad;
		return array;
	}

	@Override
	protected int getGuideBgId() {
		// Only the exact string "gender_female" picks the female guide. Any other value, null
		// included, falls back to the male guide.
		return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_melanin
				: R.drawable.guide_male_melanin;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getLED() {
		return 4;
	}

	@Override
	protected void setResultValue(int value) {
		SharedData.getInstance().setMelaninResultValue(value);
	}

	@Override
	public String getJSONKeyName() {
		return "Melanin";
	}

	@Override
	public int getCurrentModeLevel() {
		// The level depends on both the stored result and the current skin type, so the same
		// result can map to a different level after the skin type changes.
		int skinType = SharedData.getInstance().getSkinTypeValue(getActivity());
		int value = getResultValue();
		int returnValue = SkinDefineData.getMelaninLevel(value, skinType);
		return returnValue;
	}


}
