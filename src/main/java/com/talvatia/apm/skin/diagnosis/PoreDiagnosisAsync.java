/*
 * Runs the pore analysis off the UI thread and reports a display score to an OnDiagnosisListener.
 * The caller passes three file paths and four integer settings to execute. doInBackground decodes
 * the source photo, crops it, runs the analyzer, saves the marked-up result and an optional 3D
 * view, and returns the score, or null on failure. onPreExecute calls onPrepare and shows a
 * progress dialog, which onPostExecute or onCancelled dismisses.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.Utils;
import com.lib.image.Image;
import com.lib.image.SkinAnalysis;

import java.io.File;
import java.io.IOException;

public class PoreDiagnosisAsync extends AsyncTask<Object, Void, Integer>
{
	private static final String TAG = PoreDiagnosisAsync.class.getSimpleName();
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	private Context mContext;
	
	public PoreDiagnosisAsync(Context context, OnDiagnosisListener listener)
	{
		mContext = context;
		mListener = listener;
		
	}
	@Override
	protected Integer doInBackground(Object... arg)
	{
		// Expected arguments are the source path at 0, the result path at 1 and the 3D path at 2,
		// then Integer settings at 3 to 6 that go to doSkinPore4 in order. A wrong type or a
		// shorter array throws here.
		String originalFile = (String) arg[0];
		String m_sDiagResultFile = (String) arg[1];
		String m_sDiag3dFile = (String) arg[2];
		
		int mValueH = (Integer)arg[3];
		int mValueL = (Integer)arg[4];
		int mValueS = (Integer)arg[5];
		int mValueW = (Integer)arg[6];
		
		SkinAnalysis skina = new SkinAnalysis(SkinAnalysis.FULLOEMMODE.APM_ARAM);
		Bitmap mOrgbmp = Utils.decodeFile((String) arg[0]);
		// Copies the decoded pixels into the library Image, one int per pixel with a stride equal
		// to the width, so the bitmap can be recycled straight away.
		Image originalimg = new Image(mOrgbmp.getWidth(), mOrgbmp.getHeight(), false);
		mOrgbmp.getPixels(originalimg.mpRGB, 0, originalimg.mWidth, 0, 0, originalimg.mWidth, originalimg.mHeight);
		mOrgbmp.recycle();
		
		// Keeps only the 640 by 480 region at the top-left corner, so the analysis and the result
		// image both work on this crop.
		Rect rtOrg = new Rect(0,0,640,480);
		originalimg = originalimg.GetCropImage(rtOrg);

		// The result starts as a copy of the cropped photo, and doSkinPore4 writes its markings
		// into it.
		Image resultimg = new Image(originalimg);

		Image threedImg = null;

		try
		{
			// A failure ends the task without a score and without saving the result image.
			threedImg = skina.doSkinPore4(originalimg, resultimg, true, mValueH, mValueL, mValueS, mValueW);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		// Converts the level that the run above left in m_SLevelPore into the score handed to the
		// listener.
		int m_nPore = Utils.getDisplayValue(skina.m_SLevelPore);

		Bitmap mResultbmp = Bitmap.createBitmap(resultimg.mpRGB, resultimg.mWidth, resultimg.mHeight,
				Bitmap.Config.ARGB_8888);
		Bitmap m3dbmp = null;
		if (threedImg != null)
		{
			m3dbmp = Bitmap.createBitmap(threedImg.mpRGB, threedImg.mWidth, threedImg.mHeight, Bitmap.Config.ARGB_8888);
		}
		try
		{
			// The old 3D file is removed even when no 3D image was produced, so a stale one is not
			// left behind. A write error here is only logged, and the task still succeeds.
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
			// Unlike the 3D image, a failure to write the result image fails the whole task.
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
		return m_nPore;
	}
	
	@Override
	protected void onPostExecute(Integer result)
	{
		// A null from doInBackground means failure, and the dialog is dismissed only after the
		// listener has run.
		if(mListener != null)
		{
			if(result != null) mListener.onCompleteDiagnosis(result);
			else mListener.onFailDiagnosis();
		}
		if(dialog.isShowing()) dialog.dismiss();
	}
	
	@Override
	protected void onPreExecute()
	{
		if(mListener != null) mListener.onPrepare();
		dialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.Analyzing), true);
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if(dialog.isShowing()) dialog.dismiss();
	}
}
