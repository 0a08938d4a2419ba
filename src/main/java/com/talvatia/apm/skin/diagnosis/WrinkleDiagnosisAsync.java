/*
 * Runs the wrinkle analysis off the UI thread and reports one display score to an
 * OnDiagnosisListener. The caller passes three file paths and twelve integer settings.
 * doInBackground logs them, decodes the whole source photo with no crop, runs doSkinWrinkle5, and
 * saves the marked-up result and an optional 3D image. It returns the score, or null when the
 * analysis or the result save fails. onPreExecute calls onPrepare and shows the progress dialog,
 * and onPostExecute or onCancelled dismisses it.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class WrinkleDiagnosisAsync extends AsyncTask<Object, Void, Integer>
{
	private static final String TAG = WrinkleDiagnosisAsync.class.getSimpleName();
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	private Context mContext;
	
	public WrinkleDiagnosisAsync(Context context, OnDiagnosisListener listener)
	{
		super();
		mContext = context;
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(Object... arg)
	{
		
		// The argument layout is the source path at 0, the result path at 1 and the 3D path at 2.
		// Integer settings follow at 3 to 14 in the order H, L, T0 to T3, W1 to W3 and C0 to C2,
		// the same order that doSkinWrinkle5 takes them.
		String m_sDiagOriginalFile = (String) arg[0];
		String m_sDiagResultFile = (String) arg[1];
		String m_sDiag3dFile = (String) arg[2];
		
		// A missing or wrongly typed argument fails here, before any image is decoded or any file
		// is touched.
		Integer mValueH = (Integer)arg[3];
		Integer mValueL = (Integer)arg[4];
		Integer mValueT0 = (Integer)arg[5];
		Integer mValueT1 = (Integer)arg[6];
		Integer mValueT2 = (Integer)arg[7];
		Integer mValueT3 = (Integer)arg[8];
		Integer mValueW1 = (Integer)arg[9];
		Integer mValueW2 = (Integer)arg[10];
		Integer mValueW3 = (Integer)arg[11];
		Integer mValueC0 = (Integer)arg[12];
		Integer mValueC1 = (Integer)arg[13];
		Integer mValueC2 = (Integer)arg[14];

		Log.d(TAG, "m_sDiagOriginalFile: " + m_sDiagOriginalFile);
		Log.d(TAG, "m_sDiagResultFile: " + m_sDiagResultFile);
		Log.d(TAG, "m_sDiag3dFile: " + m_sDiag3dFile);
		
		Log.d(TAG, "Wrinkle H: " + mValueH);
		Log.d(TAG, "Wrinkle L: " + mValueL);
		Log.d(TAG, "Wrinkle T0: " + mValueT0);
		Log.d(TAG, "Wrinkle T1: " + mValueT1);
		Log.d(TAG, "Wrinkle T2: " + mValueT2);
		Log.d(TAG, "Wrinkle T3: " + mValueT3);
		Log.d(TAG, "Wrinkle W1: " + mValueW1);
		Log.d(TAG, "Wrinkle W2: " + mValueW2);
		Log.d(TAG, "Wrinkle W3: " + mValueW3);
		Log.d(TAG, "Wrinkle C0: " + mValueC0);
		Log.d(TAG, "Wrinkle C1: " + mValueC1);
		Log.d(TAG, "Wrinkle C2: " + mValueC2);

		Bitmap mOrgbmp = Utils.decodeFile(m_sDiagOriginalFile);
		Log.d(TAG, "mOrgbmp.getWidth(): " + mOrgbmp.getWidth());
		Log.d(TAG, "mOrgbmp.getHeight(): " + mOrgbmp.getHeight());
		
		// Pixels are copied as ARGB ints with a stride equal to the width, the same layout that
		// Bitmap.createBitmap later reads back for the result and 3D images.
		Image originalimg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
		mOrgbmp.recycle();
		
		SkinAnalysis skina = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);		
		
		// The result starts as a copy of the photo and the analyzer draws its findings into it,
		// while the optional 3D view comes back as the return value.
		Image resultimg = new Image(originalimg);

		Image threedImg = null;
		try
		{
			// A failure ends the task without a score and without saving the result image.
			threedImg = skina.doSkinWrinkle5(originalimg, resultimg, true, mValueH, mValueL, mValueT0, mValueT1,
					mValueT2, mValueT3, mValueW1, mValueW2, mValueW3, mValueC0, mValueC1, mValueC2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		// Converts the level that the run above left in m_SLevelWrinkle into the score returned at
		// the end of the task.
		int m_nWrinkle = Utils.getDisplayValue(skina.m_SLevelWrinkle);
		Log.i("LEVEL", "MENU_WRINKLE, Value : " + m_nWrinkle);

		Bitmap mResultbmp = Bitmap.createBitmap(resultimg.mpRGB, resultimg.mWidth, resultimg.mHeight,
				Bitmap.Config.ARGB_8888);
		Bitmap m3dbmp = null;
		if (threedImg != null)
		{
			m3dbmp = Bitmap.createBitmap(threedImg.mpRGB, threedImg.mWidth, threedImg.mHeight, Bitmap.Config.ARGB_8888);
		}
		try
		{
			// The old 3D file is always deleted, so a run that produces no 3D image leaves no
			// stale file behind. A failure to write it is only logged and does not fail the task.
			File filedel = new File(m_sDiag3dFile);
			if (filedel.exists())
				filedel.delete();
			if (m3dbmp != null)
			{
				Image.saveImage(m3dbmp, 100, m_sDiag3dFile);
				m3dbmp.recycle();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		try
		{
			// Unlike the 3D image, a failure to save the result image returns null, so the
			// listener gets onFailDiagnosis.
			File filedel = new File(m_sDiagResultFile);
			if (filedel.exists())
				filedel.delete();
			Image.saveImage(mResultbmp, 100, m_sDiagResultFile);
			mResultbmp.recycle();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return m_nWrinkle;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		if(mListener != null)
		{
			// When a listener is set, exactly one of its two callbacks runs, chosen by whether the
			// score is null. The dialog is dismissed afterwards.
			if(result != null) mListener.onCompleteDiagnosis(result);
			else mListener.onFailDiagnosis();
		}
		if(dialog.isShowing()) dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute()
	{
		if(mListener != null) mListener.onPrepare();
		// The dialog is indeterminate with the Analyzing string, and it stays up until
		// onPostExecute or onCancelled dismisses it.
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(dialog.isShowing()) dialog.dismiss();
	}
}
