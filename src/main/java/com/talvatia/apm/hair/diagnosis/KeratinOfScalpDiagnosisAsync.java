/*
 * Runs one scalp keratin analysis on a worker thread. onPreExecute notifies the listener and shows
 * an indeterminate progress dialog. doInBackground decodes the source file, crops it to a fixed
 * area, runs SkinAnalysis.doScalpKeratin4 with seven Integer settings, writes the marked result
 * image and returns the display level. onPostExecute closes the dialog, then reports the level, or
 * a failure when the result is null. The dialog field is shared by the UI-thread callbacks and is
 * set only in onPreExecute.
 */
package com.talvatia.apm.hair.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;

/**
 * 진단 결과를 표시 하는 AsyncTask
 * 
 */
public class KeratinOfScalpDiagnosisAsync extends AsyncTask<Object, Void, Integer> {
	
	private static final String TAG = KeratinOfScalpDiagnosisAsync.class.getSimpleName();
	private Context mContext;
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	
	public KeratinOfScalpDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		super();
		mContext = context;
		mListener = listener;		
	}
	
	
	/**
	 * @see android.os.AsyncTask#doInBackground(Object...)
	 */
	@Override
	protected Integer doInBackground(Object... params) {		
		// Expected params order: source path, result path, then seven Integers passed unchanged
		// and in the same order to doScalpKeratin4; a mismatch in type or count throws on the
		// worker thread rather than returning null.
		final String m_sDiagOriginalFile = (String)params[0];
		final String m_sDiagResultFile = (String)params[1];
		final Integer mAlgoKeratinTh1 = (Integer)params[2];
		final Integer mAlgoKeratinTh2 = (Integer)params[3];
		final Integer mAlgoKeratinTh3 = (Integer)params[4];
		final Integer mAlgoKeratinG = (Integer)params[5];
		final Integer mAlgoKeratinW = (Integer)params[6];
		final Integer mAlgoKeratinHL = (Integer)params[7];
		final Integer mAlgoKeratinHG = (Integer)params[8];
		Log.d(TAG, "m_sDiagOriginalFile: "+m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: "+m_sDiagResultFile);		
		
		// Every pixel of the decoded bitmap is copied into the Image (the stride equals the
		// width), and the bitmap is recycled straight away since later steps use only the Image.
		Bitmap mOrgbmp = Utils.decodeFile(m_sDiagOriginalFile);
		Image originalimg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
		mOrgbmp.recycle();
        
		// Only the top-left 640 by 480 area given by this Rect (left, top, right, bottom) is
		// passed on for analysis.
		Rect rtOrg = new Rect(0, 0, 640, 480);
		originalimg = originalimg.GetCropImage(rtOrg);
        
        /* analysis library */
        SkinAnalysis skina = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        
        /* Result Image */
        Image resultimg = new Image(originalimg);
        
        // An analysis exception ends the task without a level and without a result image.
        try {
        	/* Diagnosis process */
			skina.doScalpKeratin4(originalimg, resultimg, mAlgoKeratinTh1, mAlgoKeratinTh2, mAlgoKeratinTh3, mAlgoKeratinG, mAlgoKeratinW, mAlgoKeratinHL, mAlgoKeratinHG);
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}              
		
		// m_SLevelScalpKeratin holds a value only after doScalpKeratin4 has run;
		// Utils.getDisplayValue converts it into the level returned to the listener.
		int mResultValue = Utils.getDisplayValue(skina.m_SLevelScalpKeratin);
		Log.i("LEVEL", "MODE_EXPOSURE, Value : "+mResultValue);
		

		// The result pixels become an ARGB_8888 bitmap of the result image's own width and height.
		Bitmap mResultbmp = Bitmap.createBitmap(resultimg.mpRGB, resultimg.mWidth, resultimg.mHeight, Bitmap.Config.ARGB_8888);
		try {
			// An existing file at the result path is removed before saving; an exception here
			// discards the computed level and returns null, which becomes onFailDiagnosis.
			File filedel = new File(m_sDiagResultFile);
			if (filedel != null && filedel.exists()) {
				filedel.delete();
			}

	        Image.saveImage(mResultbmp, 100, m_sDiagResultFile);
	        mResultbmp.recycle();
		} catch (Exception e) {			
			e.printStackTrace();
			return null;
		}		
		/* Return diagnosig result value */               
		return mResultValue;
	}
	
	/**
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {		
		super.onCancelled();
		// On cancellation onPostExecute is skipped, so this is the only place the dialog gets
		// closed and the listener hears nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	};
	
	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// The dialog is dismissed first, and afterwards the listener gets a single call: the level
		// on success or onFailDiagnosis on null.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
		if (mListener != null) {
			if (result != null) {
				mListener.onCompleteDiagnosis(result);
			} else {
				mListener.onFailDiagnosis();
			}
		}
	}
	
	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// The listener is told before the dialog is created, and the dialog needs mContext to
		// supply the Analyzing string.
		if (mListener != null) {
			mListener.onPrepare();
		}
		
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
		
	};
}
