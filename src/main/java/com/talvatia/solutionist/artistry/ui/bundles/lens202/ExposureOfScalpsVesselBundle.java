/*
 * Sets up the scalp-vessel exposure test for lens 202 on top of the hair diagnosis base. It fixes
 * the LED number, the mode strings, the JSON key and the result text lookup, and it turns
 * comparison off after the base view setup. The USE_ALGORITHM preference chooses the path on each
 * run. One path is the base flow, where getDiagnosisTask and executeDiagnosisTask supply an async
 * task fed two image file names and six HEMO values. The other is a sample-picking comparison with
 * one Sensitivity model of five levels.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens202;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.talvatia.apm.hair.diagnosis.ExposureOfScalpDiagnosisAsync;
import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.ui.bundles.HairDiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;

import org.json.JSONObject;

public class ExposureOfScalpsVesselBundle extends HairDiagnosisBundle {

	public ExposureOfScalpsVesselBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public String getLenseType() {
		return "202";
	}

	@Override
	protected int getLED() {
		return 12;
	}

	@Override
	public String get3DFileName() {
		return null;
	}

	@Override
	protected void initView(View v) {
		super.initView(v);
		
		notUseCompare();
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
		
		// Looks the text up by mode, numeric result, the lens number 202 as an int and the skin
		// type value held by the SharedData singleton.
		return rsu.getResultBody(getMode(), getResultValue(), 202, SharedData.getInstance().getSkinTypeValue(getActivity()));
	}
	
	@Override
	protected void setSelectedIndex(int mainIndex, int subIndex) {
		Log.v("CU", "call setSelected.. main : "+mainIndex);
		// Whatever main index the caller passes is replaced by 8 and only the sub index goes
		// through, so setSelectedIndex(3, 2) hands (8, 2) to the base.
		super.setSelectedIndex(8, subIndex);
	}
	
	@Override
	public int[] getSelectedIndex() {
		int[] index = super.getSelectedIndex();
		// Reports main index 0 whatever the base holds and keeps its sub index, so a base value of
		// {8, 2} reads back as {0, 2}. The base array must have at least two entries.
		return new int[]{0, index[1]};
	}

	
	
	@Override
	public String getJSONKeyName() {
		return "ExposureOfScalp";
	}
	@Override
	protected int getGuideBgId() {
    	boolean isF = isFemail();
    	Log.v("ZZ", "isFemail : "+isF);
    	return isFemail() ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
	}
	


	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once.
		return new ExposureOfScalpDiagnosisAsync(getActivity(), listener);
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// Arguments are positional: the original file name, then the diagnosis file name, then the
		// six HEMO values in this exact order. Swapping any two changes what the task receives in
		// those slots.
		task.execute(getOrgFileName(), getDiagFileName(), AlgoUtil.getAlgo("HEMO_L1"), AlgoUtil.getAlgo("HEMO_A1"), AlgoUtil.getAlgo("HEMO_A21"), AlgoUtil.getAlgo("HEMO_W1")
															, AlgoUtil.getAlgo("HEMO_HL1"), AlgoUtil.getAlgo("HEMO_HG1"));
		return true;
	}
	
	@Override
	protected void runDiagnosis() {

		// The preference defaults to false, so the comparison path below runs unless USE_ALGORITHM
		// has been set to true.
		if ( LitePreference.getBoolean(getActivity(), "USE_ALGORITHM", false) ) {
			super.runDiagnosis();
			
		} else {
			
			// Builds a single model labelled Sensitivity, with key sensitivity and 5 levels. The
			// sample name pattern has a %s slot followed by a %d slot.
			DiagnosisBundle.CompareAnalysisView ca = new DiagnosisBundle.CompareAnalysisView(new DiagnosisBundle.Models(new DiagnosisBundle.Model[]{
																	new DiagnosisBundle.Model(getString(R.string.Sensitivity), "sensitivity", 5)
																	}, "hair_sample_"+"exposure_of_scalps_vessel_%s_%d"),
																	getActivity().getString(R.string.ExposureOfScalp));
			
			runCompareDiagnosis(getDiagnosisModeName(getActivity()), getMode(), ca);
			
			alwaysUseAnalysis();
		}		

	}
	
	@Override
	public String getMode() {
		return "MODE_HAIR_EXPOSURE_OF_SCALP";
	}

	@Override
	public String getModeName() {
		return "ExposureOfScalp";
	}
}
