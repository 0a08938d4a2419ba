/*
 * Runs a melanin analysis that also uses a white reference image. onPreExecute calls onPrepare and
 * shows an indeterminate progress dialog. doInBackground decodes and crops the source, then loads
 * whitecal.jpg, taking the copy in external storage if present and otherwise the bundled asset. It
 * scales that image to the crop size and passes it with seven Integer settings to
 * SkinAnalysis.doSkinMelanin7. It then saves the result image and returns the display level.
 * onPostExecute reports to the listener and afterwards closes the dialog that onPreExecute stored.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Environment;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 진단 결과를 표시 하는 AsyncTask
 * 
 */
public class MelaninDiagnosisAsync extends AsyncTask<Object, Void, Integer> {
	
	private static final String TAG = MelaninDiagnosisAsync.class.getSimpleName();
	private Context mContext;
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	
	public MelaninDiagnosisAsync(Context context, OnDiagnosisListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	
	/**
	 * @see android.os.AsyncTask#doInBackground(Object...)
	 */
	@Override
	protected Integer doInBackground(Object... params) {		
		// params order: source path, result path, then seven Integers read further down (L, B1,
		// A1, B2, R1, R2, W) and passed in that order to doSkinMelanin7.
		final String m_sDiagOriginalFile = (String)params[0];
		final String m_sDiagResultFile = (String)params[1];
		Log.d(TAG, "m_sDiagOriginalFile: "+m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: "+m_sDiagResultFile);		
		
		// The decoded bitmap's pixels are copied into the Image with the width as stride, and the
		// bitmap is recycled at once since only the copy is used.
		Bitmap mOrgbmp = Utils.decodeFile(m_sDiagOriginalFile);
		Image originalimg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
		mOrgbmp.recycle();
        
		// The analysed area is the top-left 640 by 480 pixels, written as left, top, right,
		// bottom.
		Rect rtOrg = new Rect(0, 0, 640, 480);
		originalimg = originalimg.GetCropImage(rtOrg);
        
        /* analysis library */
        SkinAnalysis skina = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
        
        /* Result Image */
        Image resultimg = new Image(originalimg);
        
        final Integer newMelaninLValue = (Integer)params[2];
        final Integer newMelaninB1Value = (Integer)params[3];
        final Integer newMelaninA1Value = (Integer)params[4];
        final Integer newMelaninB2Value = (Integer)params[5];
        final Integer newMelaninR1Value = (Integer)params[6];
        final Integer newMelaninR2Value = (Integer)params[7];
        final Integer newMelaninWValue = (Integer)params[8];
        
        Log.d(TAG, "newMelaninLValue: "+newMelaninLValue);
        Log.d(TAG, "newMelaninB1Value: "+newMelaninB1Value);
        Log.d(TAG, "newMelaninA1Value: "+newMelaninA1Value);
        Log.d(TAG, "newMelaninB2Value: "+newMelaninB2Value);
        Log.d(TAG, "newMelaninR1Value: "+newMelaninR1Value);
        Log.d(TAG, "newMelaninR2Value: "+newMelaninR2Value);
        Log.d(TAG, "newMelaninWValue: "+newMelaninWValue);
        
        Bitmap whitecal = null;
        try {
        	// The external storage file takes priority; the bundled asset is opened only when that
        	// file does not exist.
        	File whiteCal = new File(Environment.getExternalStorageDirectory()+"/Artistry/Solutionist/whitecal.jpg");
			Bitmap temp = null; 
			if (whiteCal != null && whiteCal.exists()) {
				FileInputStream is = new FileInputStream(whiteCal);
				temp = Utils.decodeStream(is);
				is.close();
			} else {
				InputStream is = mContext.getAssets().open("whitecal.jpg");							
				temp = Utils.decodeStream(is);
				is.close();
			}
			// Scaled to 640 by 480 with filtering off so the reference matches the size of the
			// cropped source; the unscaled bitmap is then recycled.
			whitecal = Bitmap.createScaledBitmap(temp, 640, 480, false);
			temp.recycle();
		} catch (IOException e) {			
			e.printStackTrace();
		}
        
        // If loading the reference threw an IOException, whitecal stays null, this block is
        // skipped and doSkinMelanin7 receives null as the reference image.
        Image refImage = null;
        if (whitecal != null) {
        	refImage = new Image(whitecal.getWidth(), whitecal.getHeight(), false);
	        try {
	        	refImage = new Image(whitecal.getWidth(), whitecal.getHeight(), false);
	        	whitecal.getPixels(refImage.mpRGB, 0, refImage.mWidth, 0, 0, refImage.mWidth, refImage.mHeight);	            
	        	whitecal.recycle();
	        	
	        } catch (Exception e) {
	        	e.printStackTrace();    
	        }
		}
        
        skina.doSkinMelanin7(originalimg, refImage, resultimg, newMelaninLValue, newMelaninB1Value, newMelaninA1Value, newMelaninB2Value, newMelaninR1Value, newMelaninR2Value, newMelaninWValue);

		// m_SLevelMelanin is set by doSkinMelanin7 and converted by Utils.getDisplayValue into the
		// value the listener gets.
		int mMelaninValue = Utils.getDisplayValue(skina.m_SLevelMelanin);
		Log.i("LEVEL", "MENU_MELANIN, Value : "+mMelaninValue);
		

		Bitmap mResultbmp = Bitmap.createBitmap(resultimg.mpRGB, resultimg.mWidth, resultimg.mHeight, Bitmap.Config.ARGB_8888);
		try {
			// The old result file is deleted before saving; if saving throws, null is returned and
			// the listener receives onFailDiagnosis.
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
		return mMelaninValue;
	}
	
	/**
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {		
		super.onCancelled();
		// Cancellation skips onPostExecute, so the dialog is closed here and no listener callback
		// is made.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	};
	
	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {		
		// The listener is called while the dialog is still showing, and the dialog is closed only
		// after it returns.
		if (mListener != null) {
			if (result != null) {
				mListener.onCompleteDiagnosis(result);
			} else {
				mListener.onFailDiagnosis();
			}
		}
		
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		// onPrepare runs before the dialog is shown, and mContext has to supply the Analyzing
		// string for its message.
		if (mListener != null) {
			mListener.onPrepare();
		}
		
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
		
	}
}
