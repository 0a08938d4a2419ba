/*
 * Runs a hemoglobin-based sensitivity diagnosis on one captured image. getDiagnosisTask builds the
 * asynchronous task, and executeDiagnosisTask starts it with the original and diagnosis paths plus
 * four HEMO_* parameters converted to integers. The result is stored in the shared data, and the
 * level is derived from it together with the skin type.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.HemoDiagnosisAsync;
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

public class SensitivityBundle extends DiagnosisBundle {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Both lists start empty and are returned by the list getters; nothing in this class adds to
	 * them.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String >();

	public SensitivityBundle(Activity activity, JSONObject customerInfo) {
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
	public int getResultValue() {
		return SharedData.getInstance().getSensitivityResultValue();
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
		// Both paths are keyed only by the mode name "Sensitivity", with no date.
		return Define.getOrgFile(getModeName());
	}

	@Override
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// Logs the same four parameters that executeDiagnosisTask reads again.
		Log.e(TAG, "hemoL0: " + AlgoUtil.getAlgo("HEMO_L0"));
		Log.e(TAG, "hemoA0: " + AlgoUtil.getAlgo("HEMO_A0"));
		Log.e(TAG, "hemoA20: " + AlgoUtil.getAlgo("HEMO_A20"));
		Log.e(TAG, "hemoW0: " + AlgoUtil.getAlgo("HEMO_W0"));
		HemoDiagnosisAsync task = new HemoDiagnosisAsync(getActivity(), listener);
		return task;
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Argument order is original path, diagnosis path, then L0, A0, A20, W0; each parameter
		// goes through Integer.valueOf before the task starts.
		task.execute(getOrgFileName(),
				getDiagFileName(),
				Integer.valueOf(AlgoUtil.getAlgo("HEMO_L0")),
				Integer.valueOf(AlgoUtil.getAlgo("HEMO_A0")),
				Integer.valueOf(AlgoUtil.getAlgo("HEMO_A20")),
				Integer.valueOf(AlgoUtil.getAlgo("HEMO_W0"))
				);

		return true;
	}

	@Override
	public String getMode() {
		return "MODE_SENSITIVITY";
	}

	@Override
	protected int[] getCompareImages() {
		return new int[]{R.drawable.sample_hemoglobin_good, R.drawable.sample_hemoglobin_normal, R.drawable.sample_hemoglobin_bad};
	}

	@Override
	protected int getGuideBgId() {
		// Only the exact value "gender_female" picks the female guide; any other value, null
		// included, picks the male one.
		return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_melanin : R.drawable.guide_male_melanin;

	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected int getLED() {
		return 5;
	}

	@Override
	protected void setResultValue(int result) {
		SharedData.getInstance().setSensitivityResultValue(result);
	}

	@Override
	public String getJSONKeyName() {
		return "Sensitivity";
	}

	@Override
	public int getCurrentModeLevel() {
		// The level comes from the shared result and the skin type.
		return SkinDefineData.getSensitivityLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
