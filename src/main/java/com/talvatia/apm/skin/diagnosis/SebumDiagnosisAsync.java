/*
 * Runs the sebum analysis on two photos, U and T, off the UI thread and reports both display
 * scores to an OnDiagnosisListener. The caller passes the U path, the T path and one Integer
 * setting. doInBackground runs one SkinAnalysis instance over each photo in turn and saves both
 * marked-up images to the diagnosis files Sebum_U and Sebum_T. It returns the pair of scores, or
 * null when the T pass or a save fails. The progress dialog is shown in onPreExecute and dismissed
 * in onPostExecute or onCancelled.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class SebumDiagnosisAsync extends AsyncTask<Object, Void, Integer[]>
{
	private static final String TAG = SebumDiagnosisAsync.class.getSimpleName();
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	private Context mContext;
	/**
	 * Hold the marked-up bitmap for each photo until both files are written, and are recycled at
	 * the end of doInBackground.
	 */
	private Bitmap mUBmp, mTBmp;
	public SebumDiagnosisAsync(Context context, OnDiagnosisListener listener)
	{
		super();
		mContext = context;
		mListener = listener;
	}
	@Override
	protected Integer[] doInBackground(Object... arg)
	{
		SkinAnalysis skina = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		
		Bitmap orgUbmp = Utils.decodeFile((String) arg[0]);
		
		// Copies the decoded pixels into the library Image so that the source bitmap can be
		// recycled before the analysis runs.
		Image orgUImg = new Image(orgUbmp.getWidth(), orgUbmp.getHeight(), false);
		orgUbmp.getPixels(orgUImg.mpRGB, 0, orgUImg.mWidth, 0, 0, orgUImg.mWidth, orgUImg.mHeight);
		orgUbmp.recycle();
		
		Image uResultImage = new Image(orgUImg);
		// The U pass uses true and its score comes from m_SLevelSebum. The T pass uses false and
		// reads m_SLevelSebumT. Only the T pass catches its exception; a failure there ends the task
		// without scores or saved images.
		skina.doSkinSebum2(orgUImg, uResultImage, true, (Integer)arg[2]);
		mUBmp = Bitmap.createBitmap(uResultImage.mpRGB, uResultImage.mWidth, uResultImage.mHeight, Bitmap.Config.ARGB_8888);
		// The U score is read right after the U pass, before the same analyzer instance runs on
		// the T photo.
		int sebumUValue = Utils.getDisplayValue(skina.m_SLevelSebum);
		Log.e(TAG, "sebumUValue:"+sebumUValue);
		
		// The T photo is decoded only after the U result bitmap exists, so both result bitmaps end
		// up held at once in the fields.
		Bitmap orgTbmp = Utils.decodeFile((String) arg[1]);
		
		Image orgTImg = new Image(orgTbmp.getWidth(), orgTbmp.getHeight(), false);
		orgTbmp.getPixels(orgTImg.mpRGB, 0, orgTImg.mWidth, 0, 0, orgTImg.mWidth, orgTImg.mHeight);
		orgTbmp.recycle();
		
		Image tResultImage = new Image(orgTImg);
		
		try
		{
			skina.doSkinSebum2(orgTImg, tResultImage, false, (Integer)arg[2]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		Log.e("TAG", "Sebum Algorithm R:" + (Integer)arg[2]);
		mTBmp = Bitmap.createBitmap(tResultImage.mpRGB, tResultImage.mWidth, tResultImage.mHeight, Bitmap.Config.ARGB_8888);
		
		int sebumTValue = Utils.getDisplayValue(skina.m_SLevelSebumT);
		Log.e(TAG, "sebumTValue:"+sebumTValue);
		
		try
		{
			// Any earlier file is deleted before writing. If either image fails to save, the task
			// returns null, so the listener gets onFailDiagnosis even though both scores were
			// computed.
			File filedel = new File(Define.getDiagFile("Sebum_U"));
			if (filedel.exists())
			{
				filedel.delete();
			}
			Image.saveImage(mUBmp, 100, Define.getDiagFile("Sebum_U"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			File filedel = new File(Define.getDiagFile("Sebum_T"));
			if (filedel.exists())
			{
				filedel.delete();
			}
			Image.saveImage(mTBmp, 100, Define.getDiagFile("Sebum_T"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		// Each bitmap is recycled only if it is still live, and the field is then cleared so the
		// recycled bitmap cannot be used again.
		if (mUBmp != null && !mUBmp.isRecycled())
		{
			mUBmp.recycle();
			mUBmp = null;
		}
		if (mTBmp != null && !mTBmp.isRecycled())
		{
			mTBmp.recycle();
			mTBmp = null;
		}
		// Index 0 holds the U score and index 1 the T score.
		return new Integer[]{sebumUValue, sebumTValue};
	}
	
	@Override
	protected void onPostExecute(Integer[] result)
	{
		if(mListener != null)
		{
			// On success the listener receives the whole Integer array rather than a single value.
			if(result != null) mListener.onCompleteDiagnosis(result);
			else mListener.onFailDiagnosis();
		}
		if(dialog.isShowing()) dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute()
	{
		if(mListener != null) mListener.onPrepare();
		// The dialog is indeterminate and shows the Analyzing string until onPostExecute or
		// onCancelled dismisses it.
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(dialog.isShowing()) dialog.dismiss();
	}
}
