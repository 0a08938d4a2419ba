/*
 * Hair diagnosis screen base in which the user picks a result from a compare dialog instead of
 * running an analysis task. The customer's gender selects the male or female guide background.
 * Chosen scores are stored in SharedData under the bundle's mode, and setting a score refreshes
 * the result animation, image, rating, description, progress and buttons. runCompareDiagnosis
 * opens the dialog; its OK handler stores the selected index pair, converts it to a score, saves
 * the selected bitmap as the diagnosis file and redraws the screen.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class HairDiagnosisBundle extends DiagnosisBundle {
	/**
	 * Static, so the gender last resolved by any instance is shared by all of them; it starts as
	 * female.
	 */
	private static boolean mIsFemale = true;
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
	private Dialog mCompareDialog = null;
	
	public HairDiagnosisBundle( Activity activity, JSONObject customerInfo) {
		super( activity, customerInfo);
		
	}

	@Override
	public void refreshGender() {
		Log.v("XX", "refreshGender, SharedData.getInstance().getUserGender() : "+SharedData.getInstance().getUserGender());
		// Customer info takes precedence: a "gender" of 1 means female and any other integer means
		// male. With no customer info, or no readable "gender", the shared user gender decides.
		JSONObject obj = getCustomerInfo();
		if( obj == null ) {
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		}else {
			try {
				int gender = obj.getInt("gender");
				mIsFemale = gender == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		refreshBg();
		notifyDiagnosis();
		
	}

	/**
	 * Expects the view and its bg_image ImageView to exist; if either is missing, this throws.
	 */
	protected void refreshBg() {
		((ImageView)getView().findViewById(R.id.bg_image)).setImageResource(getGuideBgId());
	}
	
	protected boolean isFemail() {
		return mIsFemale;
	}

	@Override
	protected void initView(View parent) {
		// Gender is resolved before super.initView, so getGuideBgId already answers for this
		// customer if it is called during that setup.
		JSONObject obj = getCustomerInfo();
		if( obj == null ) {
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		}else {
			try {
				int gender = obj.getInt("gender");
				mIsFemale = gender == 1 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		super.initView(parent);
		refreshGender();
		View ave = getView().findViewById(R.id.progress_ave);
		if( ave != null ) ave.setVisibility(View.GONE);
		View average_dot_layout = getView().findViewById(R.id.average_dot_layout);
		if( average_dot_layout != null ) average_dot_layout.setVisibility(View.GONE);
	}
	
	protected void notUseCompare() {
		View btn = getView().findViewById(R.id.compare_btn);
		if( btn != null ) {
			btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected int getGuideBgId() {
		Log.v("XX", "getGuideBg, mIsFemale : "+mIsFemale);
		return mIsFemale ? R.drawable.guide_hair_female : R.drawable.guide_hair_male;
	}
	
	@Override
	public int getResultValue() {
		Log.v("EX", "getREsultValue, mode : "+getMode()+", value : "+SharedData.getInstance().getResultValue(getMode()));
		// Scores are kept in SharedData keyed by getMode, so any bundle with the same mode sees
		// the same score.
		return SharedData.getInstance().getResultValue(getMode());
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
		// Both file paths are derived from getModeName, so the diagnosis file written by
		// onDialogOk is the same one getDiagFileName returns.
		return Define.getOrgFile(getModeName());
	}
	
	@Override
	public String getDiagFileName() {
		return Define.getDiagFile(getModeName());
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		// No analysis task exists here; executeDiagnosisTask reports success without running
		// anything, so results come only from the compare dialog.
		return null;
	}

    @Override
    public boolean executeDiagnosisTask(AsyncTask task) {
    		return true;
    }

	@Override
	protected void setResultValue(int result) {
		// The score is stored before the view check, so it is kept even with no view attached;
		// only the UI refresh is skipped.
		SharedData.getInstance().setResultValue(getMode(), result);
		Log.v("VVV", "result : "+result);
		Log.v("EX", "setResultValue, getView() : "+getView());
		if( getView() != null ) {
			if ( result == 0 ) {
				// 진단에 실패했으니 결과 텍스트를 초기화 해 줍니다.
				TextView sub = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
				if( sub != null ) sub.setText("");
			}

			doResultAnimation();
			// 진단영상을 만듭니다.
			showDiagImage();
			// 레이팅바 애니메이션 시작
			refreshRatingBar();
			// 결과 설명을 갱신합니다.
			refreshResultDescription();
			// progress를 진담 결과에 따라 움직여 줍니다.
			refreshProgress(true, false);
			// 진단내용에 따라 버튼 텍스트를 수정합니다.
			refreshDiagnosisBtn();
			View compareBtn = getView().findViewById(R.id.compare_btn);
			// The compare button is enabled once any result has been set, including 0.
			if( compareBtn != null ) compareBtn.setEnabled(true);
			
			notifyDiagnosis();
		}
	}

	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}
	
	@Override
	protected Dialog getDiagnosisDialog() {
		// Non-null only while the compare dialog is open; the dismiss listener clears it.
		return mCompareDialog;
	}

	@Override
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
		int value = getResultValue();
		return value > 0 ? HairConverter.getLevelFromScore(value) : 0;
	}
	
	protected void runCompareDiagnosis(String title, final String mode, final DiagnosisBundle.CompareAnalysisView compareAnalysisView) {
		Log.v("MOVE", "mCompareDialog : "+mCompareDialog);
		// Only one compare dialog exists at a time: while one is open, further calls do nothing.
		if( mCompareDialog == null ) {
			// Set to true here and reset to false only by the dismiss listener below.
			CameraData.getInstance().setIsDialog(true);
			if( ConnectActivity.isPhone(getActivity()) ) {
				View view = compareAnalysisView.getView();
				// Phones show the analysis view full screen and wire up its own close and OK
				// buttons; other devices get an AlertDialog with a title and OK/Cancel buttons.
				mCompareDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
				mCompareDialog.setContentView(view);
				View close = view.findViewById(R.id.btn_close);
				if( close != null ) {
					close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closing discards the selection; nothing is stored.
							mCompareDialog.dismiss();	
						}
					});
				}
				View ok = view.findViewById(R.id.btn_ok);
				if( ok != null ) {
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The selection is applied before dismissing, so mCompareDialog is
							// still set while onDialogOk runs.
							onDialogOk(compareAnalysisView, mode);
							mCompareDialog.dismiss();	
						}
					});
				}
			}else {
				mCompareDialog = new AlertDialog.Builder(getActivity())
		            .setTitle(title)
		            .setView(compareAnalysisView.getView())
		            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		            	@Override
		            	public void onClick(DialogInterface dialog, int whichButton) {
		            		onDialogOk(compareAnalysisView, mode);
		            	}
		            })
					.setNegativeButton(R.string.Cancel, null).create();
				// Not cancelable, so the back key does not close it; only OK or Cancel does.
				mCompareDialog.setCancelable(false);
			}
            mCompareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mCompareDialog = null;
					CameraData.getInstance().setIsDialog(false);
				}
			});
			AramDialog.getInstance().showDialog(mCompareDialog);
		}
	}

	/**
	 * Stores the selected pair and the score HairConverter computes from it for the given mode. It
	 * then writes the selected bitmap as a quality-100 JPEG to the diagnosis file and repeats the
	 * screen refresh, so showDiagImage in this pass reads the newly saved image.
	 */
	private void onDialogOk(
			final DiagnosisBundle.CompareAnalysisView compareAnalysisView, final String mode) {
		int[] selected = compareAnalysisView.getCurrentmSelected();
		int main = selected[0];
		int second = selected[1];
		Log.v("PP", "main : "+main+", second : "+second+", mode : "+mode);
		
		setSelectedIndex(main, second);
		
		HairConverter converter = new HairConverter();
		converter.setMode(mode);
		int score = converter.getScore(main, second);
		
		setResultValue(score);
		
		Bitmap bm = compareAnalysisView.getSelectedBitmap();
		try {
			FileOutputStream fos = new FileOutputStream(getDiagFileName());
			try {
				// Write failures, including a null bitmap, are printed and ignored; the score has
				// already been stored.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// Closed in finally so the stream is released even if compress or flush throws.
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		doResultAnimation();
		
		showDiagImage();
		
		refreshRatingBar();
		
		refreshResultDescription();
		
		refreshProgress(true, false);
		
		refreshDiagnosisBtn();
		
		View compareBtn = getView().findViewById(R.id.compare_btn);
		if( compareBtn != null ) compareBtn.setEnabled(true);
		
		notifyDiagnosis();
	}
}
