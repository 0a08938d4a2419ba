/*
 * Wrinkle mode of the DiagnosisBundle framework. The superclass gets its names, file paths and
 * settings from the overrides here. File paths come from Define, keyed by the mode name "Wrinkle".
 * The measured score is kept in the SharedData singleton, not in this object. A diagnosis run is
 * built by getDiagnosisTask as an unstarted WrinkleDiagnosisAsync, then started by
 * executeDiagnosisTask with the image paths and twelve wrinkle tuning values taken from AlgoUtil.
 * getCurrentModeLevel turns the stored score and the skin type into a level through
 * SkinDefineData.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.WrinkleDiagnosisAsync;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class WrinkleBundle extends DiagnosisBundle {
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Per-instance lists handed out by reference from getOrgFileNames and getDIagFileNames, so
	 * callers add to and read these same objects.
	 */
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	
	public WrinkleBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Writes the bytes of the named asset to algo_wrinkle.dat under Define.ALGO_DIR, clears the
	 * shown result and refreshes the result views. It then runs the diagnosis again if that option
	 * is on. Any exception is only printed, and every step after the failing one is skipped.
	 */
	private void copyAlogFile(String algoFileName) {

		FileOutputStream fos = null;

		try {
			File file = new File(Define.ALGO_DIR + "algo_wrinkle.dat");
			
			InputStream is = getActivity().getAssets().open(algoFileName);
			int size = is.available();

			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// The inner finally closes the stream even when write or flush throws; the outer catch
			// then takes the exception.
			fos = new FileOutputStream(file);
			try {
				fos.write(buffer);
				fos.flush();
			} finally {
				fos.close();
			}
			
			// The old diagnosis image and score are cleared before the views are refreshed, so
			// they don't show a result from before the new file.
			deleteDiagnosisImage();
			
			clearResultValue();
			showOrgImage();
			
			doResultAnimation();
			refreshRatingBar();
			refreshResultDescription();
			
			Log.v("PR", "call refreshProgress, 4");
			refreshProgress(false, false);
			refreshDiagnosisBtn();
			refreshTitle();
			refreshImageToggleBtn(false);
			
			doDiagnosisIfOptionOn();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getDiagnosisModeName(Context cxt) {
		return cxt.getString(R.string.Wrinkle);
	}

	@Override
	public String getModeName() {
		return "Wrinkle";
	}

	/**
	 * Reads the score from the SharedData singleton, where setResultValue writes it.
	 */
	@Override
	public int getResultValue() {
		return SharedData.getInstance().getWrinkleResultValue();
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

	/**
	 * Builds the task without starting it; it stays idle until executeDiagnosisTask is called with
	 * it.
	 */
	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		
		Log.e(TAG, "wrinkleH: "  + AlgoUtil.getAlgo("WRINKLE_H"));
		Log.e(TAG, "wrinkleL: "  + AlgoUtil.getAlgo("WRINKLE_L"));
		Log.e(TAG, "wrinkleT0: " + AlgoUtil.getAlgo("WRINKLE_T0"));
		Log.e(TAG, "wrinkleT1: " + AlgoUtil.getAlgo("WRINKLE_T1"));
		Log.e(TAG, "wrinkleT2: " + AlgoUtil.getAlgo("WRINKLE_T2"));
		Log.e(TAG, "wrinkleT3: " + AlgoUtil.getAlgo("WRINKLE_T3"));
		Log.e(TAG, "wrinkleW1: " + AlgoUtil.getAlgo("WRINKLE_W1"));
		Log.e(TAG, "wrinkleW2: " + AlgoUtil.getAlgo("WRINKLE_W2"));
		Log.e(TAG, "wrinkleW3: " + AlgoUtil.getAlgo("WRINKLE_W3"));
		Log.e(TAG, "wrinkleC0: " + AlgoUtil.getAlgo("WRINKLE_C0"));
		Log.e(TAG, "wrinkleC1: " + AlgoUtil.getAlgo("WRINKLE_C1"));
		Log.e(TAG, "wrinkleC2: " + AlgoUtil.getAlgo("WRINKLE_C2"));
		
		WrinkleDiagnosisAsync task = new WrinkleDiagnosisAsync(getActivity(),
				listener);
		return task;
	}

	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		// The arguments are positional: original, diagnosis and 3D file paths, then H, L, T0 to
		// T3, W1 to W3 and C0 to C2. This is the same order in which getDiagnosisTask logs them.
		// It returns true without checking the task.
		task.execute(getOrgFileName(), getDiagFileName(), get3DFileName(),
				   Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_H"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_L"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T0"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T1"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T2"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_T3"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W1"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W2"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_W3"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C0"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C1"))
				,  Integer.valueOf(AlgoUtil.getAlgo("WRINKLE_C2"))
		);

		return true;
	}

	@Override
	public String getMode() {
		return "MODE_WRINKLE";
	}

	@Override
	protected int[] getCompareImages() {
		// Sample images in good, normal, bad order.
		return new int[] { R.drawable.sample_wrinkle_good,
				R.drawable.sample_wrinkle_normal, R.drawable.sample_wrinkle_bad };
	}

	@Override
	protected int getGuideBgId() {
		// Any gender other than exactly "gender_female", including null, gets the male guide
		// image.
		return "gender_female".equals(SharedData.getInstance().getUserGender()) ? R.drawable.guide_wrinkle
				: R.drawable.guide_male_wrinkle;
	}

	@Override
	public String get3DFileName() {
		return Define.get3DFile(getModeName());
	}

	@Override
	protected int getLED() {
		return 6;
	}

	@Override
	protected void setResultValue(int value) {
		SharedData.getInstance().setWrinkleResultValue(value);
	}

	@Override
	public String getJSONKeyName() {
		return "Wrinkle";
	}

	@Override
	public int getCurrentModeLevel() {
		// The level depends both on the stored score and on the skin type that SharedData returns
		// for this activity.
		return SkinDefineData.getWrinkleLevel(getResultValue(), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

}
