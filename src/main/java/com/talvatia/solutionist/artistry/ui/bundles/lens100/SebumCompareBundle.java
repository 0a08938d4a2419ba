/*
 * Shows a stored sebum diagnosis for two zones, U and T, side by side. setExtra reads each zone's
 * JSON object from a record and copies its captured and result images to paths that embed the
 * diagnosis date. The result getters then read each zone's "Result" integer on every call, feeding
 * the progress bars, the skin-type title and the star classification. initView binds two preview
 * views; tapping one toggles between its captured and diagnosis image, using the view tag that
 * refreshCaptureImage sets. setExtra must run before the getters, otherwise they log an exception
 * and return -1.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.CompareOneBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class SebumCompareBundle extends CompareOneBundle {

	private static final String TAG = "TEST";
	/**
	 * Background image child of each preview, bound in initView.
	 */
	protected View sebumUguideImage = null;
	protected View sebumTguideImage = null;

	/**
	 * Per-zone objects taken from the record in setExtra; they stay null until then, and hasExtra
	 * and both result getters depend on them.
	 */
	private JSONObject mExtraUzone = null;
	private JSONObject mExtraTzone = null;


	public SebumCompareBundle(Activity activity, JSONObject customerInfo) {
		super(activity, customerInfo);

	}

	/**
	 * The path joins the zone key with the diagnosis date, so each dated record gets its own copy
	 * of every image.
	 */
	protected String getLeftOrgFile() {
		return Define.getOrgFile("Sebum_U" + getDiagnosisDate());
	}

	protected String getRightOrgFile() {
		return Define.getOrgFile("Sebum_T" + getDiagnosisDate());
	}

	protected String getLeftDiagFile() {
		return Define.getDiagFile("Sebum_U" + getDiagnosisDate());
	}

	protected String getRightDiagFile() {
		return Define.getDiagFile("Sebum_T" + getDiagnosisDate());
	}

	/**
	 * True once either zone was read; setExtra assigns U before T, so a record lacking the T key
	 * still leaves U set.
	 */
	protected boolean hasExtra() {
		return mExtraUzone != null || mExtraTzone != null;
	}

	protected String getLeftKey() {
		return "Sebum_U";
	}

	protected String getRightKey() {
		return "Sebum_T";
	}

	@Override
	public void setExtra(JSONObject extra, String diagnosisDate) {
		// getJSONObject throws when a key is absent; the catch then skips the date and every copy,
		// though a U zone read before a missing T key stays assigned.
		try {
			mExtraUzone = extra.getJSONObject(getLeftKey());
			mExtraTzone = extra.getJSONObject(getRightKey());

			// The date must be set before the copies, because every target path below embeds it.
			setDiagnosisDate(diagnosisDate);

			if (mExtraUzone.has("ImagePath")) {
				// Sources resolve against the folder from getParentFromExtra: "ImagePath" goes to
				// the dated original path and "Result_Ext" to the dated diagnosis path, and each
				// copy happens only if its key exists.
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
			}
			if (mExtraUzone.has("Result_Ext")) {
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());
			}

			if (mExtraTzone.has("ImagePath")) {
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
			}
			if (mExtraTzone.has("Result_Ext")) {
				Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());
			}

		} catch(Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}

	/**
	 * Both zones' values and images, under the names the diagnosis screen gives them (Sebum_U,
	 * Sebum_T); a missing zone clears its value.
	 */
	@Override
	public void shareResult() {
		// A zone whose Result cannot be read is shared as -1.
		SharedData.getInstance().setSebumUResultValue(getSebumUResultValue());
		SharedData.getInstance().setSebumTResultValue(getSebumTResultValue());
		// Copies the dated files to undated names, so the shared files follow whichever date
		// setExtra last set.
		Utils.fileCopy(getLeftOrgFile(), Define.getOrgFile("Sebum_U"));
		Utils.fileCopy(getLeftDiagFile(), Define.getDiagFile("Sebum_U"));
		Utils.fileCopy(getRightOrgFile(), Define.getOrgFile("Sebum_T"));
		Utils.fileCopy(getRightDiagFile(), Define.getDiagFile("Sebum_T"));
	}

	/**
	 * Reads U's Result fresh on each call; any failure, including a null zone before setExtra, is
	 * logged and yields -1.
	 */
	private int getSebumUResultValue() {
		int result = -1;
		try {
			result = mExtraUzone.getInt("Result");
		} catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
		return result;
	}

	/**
	 * Same as the U getter, for the T zone.
	 */
	private int getSebumTResultValue() {
		int result = -1;
		try {
			result = mExtraTzone.getInt("Result");
		} catch (Exception e) {
			Log.e("EX", e.toString(), e);
		}
		return result;
	}

	@Override
	protected int getCurrentModeLevel() {
		// Fixed at 0, whatever the stored results are.
		return 0;
	}


	@Override
	public View createView(LayoutInflater inflater) {

		// Both guide labels first get the same mode-name text; refreshTitle later replaces it
		// according to preview or history state.
		View parent = super.createView(inflater);

		TextView uTitleLabel = (TextView) parent.findViewById(R.id.uzone_guide);
		TextView tTitleLabel = (TextView) parent.findViewById(R.id.tzone_guide);

		uTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
		tTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));

		return parent;

	}

	/**
	 * Zeroes all four bars without animation, and does nothing before the view exists.
	 */
	protected void initProgress() {
		View parent = getView();
		if (parent != null) {
			AramProgress pb = (AramProgress) parent.findViewById(R.id.tzone_ave);
			pb.setProgress(0, false);
			pb = (AramProgress) parent.findViewById(R.id.tzone_value);
			pb.setProgress(0, false);
			pb = (AramProgress) parent.findViewById(R.id.uzone_ave);
			pb.setProgress(0, false);
			pb = (AramProgress) parent.findViewById(R.id.uzone_value);
			pb.setProgress(0, false);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs only while resumed; the listed broadcast is an age change, and age feeds the
		// standard value, so the average bars are redrawn too.
		if(isResumed()) {
			refreshProgress(true, true);
			refreshRatingBar();
			refreshResultDescription();
		}
	}

	@Override
	public String[] registBroadcastList() {


		String broadcastlist[] = {
				"ACTION_AGE_CHANGED"
		};
		return broadcastlist;
	}

	@Override
	public View getPreviewLayout() {
		return currentPreview;
	}

	@Override
	public void onAnimationEnd() {

		// Order: date title, result text, bars, labels, then images.
		decodeAnalysisBottomTitle();

		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshTitle();
		refreshImageToggleBtn(isOrgImageShow);

		// If both captured files exist, the flag picks captured or diagnosis images; otherwise, in
		// history mode, each preview gets the parent's one-argument refresh.
		if (isOrgImageExist()) {
			if (isOrgImageShow) {
				showOrgImage(true);
			} else {
				showDiagImage();
			}

		} else if (CameraData.getInstance().isHistoryMode()) {
			refreshCaptureImage(previewU);
			refreshCaptureImage(previewT);
		}
	}


	@Override
	public boolean isOrgImageExist() {
		try {
			// Needs both zones' captured files; if either is missing, or the check throws, the
			// result is false.
			return new File(getRightOrgFile()).exists() && new File(getLeftOrgFile()).exists();
		} catch (Exception e) {
			return false;
		}
	}

	protected void decodeAnalysisBottomTitle() {
		try {
			// Shows only the part of the diagnosis date before its first space; a failure here is
			// logged, not thrown.
			if (getView() != null) {
				((TextView) getView().findViewById(R.id.diagnosis_result_title)).setText(getDiagnosisDate().split(" ")[0]);
			}
		} catch(Exception e) {
			Log.e("EX", e.toString(), e);
		}
	}

	@Override
	public void refreshTitle() {
		// Binds the previews first if initView has not run yet.
		if (previewU == null) {
			View rootView = getView();
			initView(rootView);
		}
		View parent = getView();

		TextView uTitleLabel = (TextView) parent.findViewById(R.id.uzone_guide);
		TextView tTitleLabel = (TextView) parent.findViewById(R.id.tzone_guide);

		// While a preview is showing, only the label of the zone being previewed changes, and any
		// preview that is not U counts as T.
		if (CameraData.getInstance().isPreviewVisible()) {
			if (currentPreview == previewU) {
				uTitleLabel.setText(R.string.Previewing);
			} else {
				tTitleLabel.setText(R.string.Previewing);
			}

		} else if (CameraData.getInstance().isHistoryMode()) {

			Log.v("SEB", "hasExtra : " + hasExtra());

			// In history mode the labels name the image kind per zone, or show None when no zone
			// data was loaded.
			if (hasExtra()) {

				Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);

				if (isOrgImageShow) {
					uTitleLabel.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
					tTitleLabel.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
				} else {
					uTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
					tTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
				}
			} else {
				uTitleLabel.setText(R.string.None);
				tTitleLabel.setText(R.string.None);
			}
		}
	}

	protected void refreshImageToggleBtn(boolean showDiagnosisImage) {
	}

	@Override
	protected void showOrgImage() {
		showOrgImage(true);
	}

	/**
	 * With showAll both previews load captured images; otherwise only currentPreview does, and
	 * nothing loads if it matches neither preview, since orgFile stays null.
	 */
	protected void showOrgImage(boolean showAll) {

		isOrgImageShow = true;
		String orgFile = null;
		if (showAll) {
			refreshCaptureImage(previewU, getLeftOrgFile());
			refreshCaptureImage(previewT, getRightOrgFile());
		} else {
			if (currentPreview == previewU) {
				orgFile = getLeftOrgFile();
			} else if (currentPreview == previewT) {
				orgFile = getRightOrgFile();
			}
			if (!TextUtils.isEmpty(orgFile)) {
				refreshCaptureImage(currentPreview, orgFile);
			}

		}
		// The toggle hook is told whether both diagnosis files exist.
		refreshImageToggleBtn(isDiagnosised());


		refreshTitle();
	}

	@Override
	protected void showDiagImage() {
		// Clearing the flag makes later title refreshes say diagnosis image.
		isOrgImageShow = false;
		refreshCaptureImage(previewU, getLeftDiagFile());
		refreshCaptureImage(previewT, getRightDiagFile());
		refreshImageToggleBtn(false);

		refreshTitle();
	}

	protected String getLeftZoneName() {
		return getString(R.string.UZone);
	}

	protected String getRightZoneName() {
		return getString(R.string.TZone);
	}
	/**
	 * Toggles one preview by its tag, the path last shown. With no tag it shows the captured
	 * image; the captured path switches to the diagnosis image; any other tag goes back to the
	 * captured image. Labels are looked up under the tapped view.
	 */
	protected void switchShowImage(View parent) {
		String tag = (String)parent.getTag();
		TextView uTitleLabel = (TextView) parent.findViewById(R.id.uzone_guide);
		TextView tTitleLabel = (TextView) parent.findViewById(R.id.tzone_guide);

		if (TextUtils.isEmpty(tag)) {
			if (parent == previewU) {
				refreshCaptureImage(parent, getLeftOrgFile());
				uTitleLabel.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
			} else {
				refreshCaptureImage(parent, getRightOrgFile());
				tTitleLabel.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
			}
		} else {
			if (parent == previewU) {
				if (tag.equals(getLeftOrgFile())) {
					refreshCaptureImage(parent, getLeftDiagFile());
					uTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getLeftZoneName() + ")");
				} else {
					refreshCaptureImage(parent, getLeftOrgFile());
					uTitleLabel.setText(getString(R.string.TakenImage) + " (" + getLeftZoneName() + ")");
				}
			} else {
				if (tag.equals(getRightOrgFile())) {
					refreshCaptureImage(parent, getRightDiagFile());
					tTitleLabel.setText(getString(R.string.DiagnosisImage) + " (" + getRightZoneName() + ")");
				} else {
					refreshCaptureImage(parent, getRightOrgFile());
					tTitleLabel.setText(getString(R.string.TakenImage) + " (" + getRightZoneName() + ")");
				}
			}
		}
	}

	@Override
	protected void refreshCaptureImage(View parent, String fileName) {
		super.refreshCaptureImage(parent, fileName);
		// The tag remembers which image is shown, for toggling
		parent.setTag(fileName);
	}

	/**
	 * Preview views bound in initView; currentPreview is compared to them by identity to tell
	 * which zone is being previewed.
	 */
	protected View currentPreview = null;
	protected View previewU = null;
	protected View previewT = null;


	private boolean isExistUOrgImage() {
		File uFile = new File(getLeftOrgFile());
		return uFile != null && uFile.exists();
	}

	private boolean isExistTOrgImage() {
		File tFile = new File(getRightOrgFile());
		return tFile != null && tFile.exists();
	}

	@Override
	public boolean isDiagnosised() {
		// True only when both zones' diagnosis files exist; the T file is checked only after U is
		// found.
		File uFile = new File(getLeftDiagFile());
		if (uFile.exists()) {
			File tFile = new File(getRightDiagFile());
			if (tFile.exists()) {
				return true;
			}
		}
		return false;
	}
	@Override
	protected String getResultTitle() {
		// Both zone values, -1 for a missing zone, go to ResultStringUtil, which builds the
		// skin-type text.
		final ResultStringUtil util = new ResultStringUtil(getActivity());
		final int uValue = getSebumUResultValue();
		final int tValue = getSebumTResultValue();

		String result = util.getResultTitleSebum(uValue, tValue);
		return getActivity().getString(R.string.SkinType) + " : " + result;
	}


	@Override
	protected void refreshRatingBar() {

		if (getView() != null) {

			// The star bar is hidden in initView, so the result title goes into the sub-title
			// text.
			TextView ratingText = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
			ratingText.setText(getResultTitle());

		}
	}


	@Override
	public void refreshProgress(boolean useAnimation, boolean refreshAve) {

		Log.v("PR", "call refreshProgress, this : " + this);

		AramProgress pb;
		if (refreshAve) {
			pb = (AramProgress) getView().findViewById(R.id.tzone_ave);
			pb.setProgress(SkinDefineData.getStandardValue(getMode(),
					SharedData.getInstance().getAgeValue(),
					SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);

			pb = (AramProgress) getView().findViewById(R.id.uzone_ave);
			pb.setProgress(SkinDefineData.getStandardValue(getMode(),
					SharedData.getInstance().getAgeValue(),
					SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
		}

		pb = (AramProgress) getView().findViewById(R.id.tzone_value);
		pb.setProgress(getSebumTResultValue(), useAnimation);

		pb = (AramProgress) getView().findViewById(R.id.uzone_value);
		pb.setProgress(getSebumUResultValue(), useAnimation);
	}

	@Override
	protected int getLayout() {
		return R.layout.sebum_compare_fragment;
	}

	@Override
	protected void initView(View parent) {
		if (parent != null) {
			previewU = parent.findViewById(R.id.uzone_diagnosis_start);
			previewT = parent.findViewById(R.id.tzone_diagnosis_start);
			// Background image inside each preview.
			sebumUguideImage = previewU.findViewById(R.id.bg_image);
			sebumTguideImage = previewT.findViewById(R.id.bg_image);

			// Each preview toggles only its own image.
			previewU.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchShowImage(previewU);
				}
			});

			previewT.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switchShowImage(previewT);

				}
			});

			RatingBar rb = (RatingBar) parent.findViewById(R.id.diagnosis_result_star);
			if (rb != null) {
				rb.setVisibility(View.GONE);
			}

			// The remote toggle decides from the button's current text: RemoconOn switches it to
			// RemoconOff and broadcasts REMOTE_CONTROLLER_ON, and the reverse.
			View remoteOnOff = parent.findViewById(R.id.toggle_remote_controller);
			if (remoteOnOff != null) {
				remoteOnOff.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TextView tv = (TextView) v;
						if (tv.getText().toString().equals(getString(R.string.RemoconOn))) {
							tv.setText(R.string.RemoconOff);
							getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_ON"));
						} else {
							tv.setText(R.string.RemoconOn);
							getActivity().sendBroadcast(new Intent("REMOTE_CONTROLLER_OFF"));
						}

					}
				});
			}
		}
	}



	@Override
	public String getMode() {
		return "MODE_SEBUM";
	}

	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Sebum);
	}

	@Override
	public String getModeName() {
		return "Sebum";
	}


	@Override
	public void doResultAnimation() {
	}
	/**
	 * This bundle has no file lists or single names; its files come from the dated zone paths.
	 */
	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}

	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}

	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}


	@Override
	public String get3DFileName() {
		return null;
	}

	protected String getResultStringByStar(int startCount) {
		// The star count is ignored; the body text comes from both zone values.
		final ResultStringUtil util = new ResultStringUtil(getActivity());
		final int uValue = getSebumUResultValue();
		final int tValue = getSebumTResultValue();

		return util.getResultBodySebum(uValue, tValue);
	}

	@Override
	public int getResultIntByStar(int startCount) {

		// Classified by the U/T sum and the difference between the zones
		int uValue = getSebumUResultValue();
		int tValue = getSebumTResultValue();
		// Example: U 10 and T 15 give sum 25 and difference 5, so 2. U 40 and T 100 give sum 140
		// and difference 60, so 1. U 50 and T 60 give sum 110 and difference 10, so 0. Sums from
		// 31 to 69 or above 200 return 1.
		int diffResult = Math.abs(tValue - uValue);
		int resultValue = uValue + tValue;

		// Only a true zero sum gives -1; if both zones are missing, the sum is -2, which matches
		// no range and returns 1.
		if (resultValue == 0) {
			return -1;
		} else if (resultValue <= 30 && resultValue >= 0) {
			if (diffResult <= 50) {
				return 2;
			} else {
				return 1;
			}
		} else if (resultValue >= 70 && resultValue <= 200) {
			if (diffResult <= 50) {
				return 0;
			} else {
				return 1;
			}
		}
		return 1;
	}

	@Override
	public String getJSONKeyName() {
		return "Sebum";
	}

	@Override
	protected Method getCurrentModelLevelMethod() {
		return null;
	}

}
