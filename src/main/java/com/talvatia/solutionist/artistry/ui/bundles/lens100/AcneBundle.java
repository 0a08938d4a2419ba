/*
 * Supplies the acne ("Trouble") mode's settings to the DiagnosisBundle base: mode names, JSON key,
 * file names, sample images, a guide background and an LED value. The result value lives in the
 * SharedData singleton, so setResultValue and getResultValue share that state, and
 * getCurrentModeLevel reads it back. getDiagnosisTask builds an AcneDiagnosisAsync bound to the
 * listener, and executeDiagnosisTask then starts a task with the file names and three algorithm
 * settings, in the argument order that task receives.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.AcneDiagnosisAsync;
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

/**
 * <b>Description</b>: {@link DiagnosisBundle} implement for AcneBundle. </p>
 */
public class AcneBundle extends DiagnosisBundle {
    private final String TAG = getClass().getSimpleName();
	@Override
	public String getDiagnosisModeName(Context pContext) { return pContext.getString(R.string.Trouble); }
	@Override
    public String getModeName() { return "Trouble"; }
	@Override
    public int getResultValue() { return SharedData.getInstance().getAcneResultValue(); }
	@Override
    public String getJSONKeyName() { return "Trouble"; }
	/**
	 * Starts empty and is returned by reference, so callers that add names change this bundle's
	 * own list.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	@Override public ArrayList<String> getOrgFileNames() { return mOrgFileNames; }
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	@Override public ArrayList<String> getDIagFileNames() { return mDiagFileNames; }
	/**
	 * Both names are built from getModeName, so changing the mode name changes the file names
	 * passed to the diagnosis task.
	 */
	@Override public String getOrgFileName() { return Define.getOrgFile(getModeName()); }
	@Override public String getDiagFileName() { return Define.getDiagFile(getModeName()); }
	/**
	 * AcneBundle Constructor
	 * @param pActivity	owning activity.
	 * @param pJson		customer info.
	 */
	public AcneBundle(Activity pActivity, JSONObject pJson) { super(pActivity, pJson); }
	@Override
    public AsyncTask getDiagnosisTask(OnDiagnosisListener pListener) {
		Log.e(TAG, "acneW: " + AlgoUtil.getAlgo("ACNE_W"));
		Log.e(TAG, "acneR: " + AlgoUtil.getAlgo("ACNE_R"));
		Log.e(TAG, "acneS: " + AlgoUtil.getAlgo("ACNE_S"));
		AcneDiagnosisAsync lDsync = new AcneDiagnosisAsync(getActivity(), pListener);
        return lDsync;
    }
    @Override
    public boolean executeDiagnosisTask(AsyncTask pTask) {
        // Integer.valueOf throws NumberFormatException if a setting is null or not an integer,
        // before the task is started.
        Integer lWeight = Integer.valueOf(AlgoUtil.getAlgo("ACNE_W"));
        Integer lRadius = Integer.valueOf(AlgoUtil.getAlgo("ACNE_R"));
        Integer lSensitivity = Integer.valueOf(AlgoUtil.getAlgo("ACNE_S"));
        // Arguments go in the order original file, diagnosis file, weight, radius, sensitivity;
        // true is returned whenever execute does not throw.
        pTask.execute(getOrgFileName(), getDiagFileName(), lWeight, lRadius, lSensitivity);
        return true;
    }

	@Override public String getMode() { return "MODE_TROUBLE"; }
	@Override protected void setResultValue(int pValue) { SharedData.getInstance().setAcneResultValue(pValue); }
	/**
	 * Ordered good, normal, bad.
	 */
	@Override protected int[] getCompareImages() { return new int[]{R.drawable.sample_acne_good, R.drawable.sample_acne_normal, R.drawable.sample_acne_bad}; }
	@Override protected int getGuideBgId() {
		int lBgId = R.drawable.guide_pore;
		// Calling equals on the literal keeps a null gender safe; any value other than exactly
		// "gender_female", null included, selects the male guide.
		if (!"gender_female".equals(SharedData.getInstance().getUserGender())) lBgId = R.drawable.guide_male_pore;
		return lBgId;
	}
	@Override public String get3DFileName() { return null; }
	@Override protected int getLED() {
		return 7;
	}

	@Override
	public int getCurrentModeLevel() {
		// The level comes from the stored acne result combined with the skin type that SharedData
		// reports for this activity.
		return SkinDefineData.getAcneLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
}
