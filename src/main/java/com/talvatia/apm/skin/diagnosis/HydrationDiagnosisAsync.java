/*
 * Turns a moisture reading handed in by the caller into a level, with no image work.
 * doInBackground passes a negative status straight through and otherwise scales and caps the
 * reading. onPostExecute delivers either outcome through onCompleteDiagnosis. onPrepare is the
 * only setup step, and no progress dialog is shown.
 */
package com.talvatia.apm.skin.diagnosis;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.talvatia.solutionist.artistry.utils.Log;

/**
 * 진단 결과를 표시 하는 AsyncTask
 * 
 */
public class HydrationDiagnosisAsync extends AsyncTask<Integer, Void, Integer> {
	
	private static final String TAG = HydrationDiagnosisAsync.class.getSimpleName();
	private Context mContext;
	private OnDiagnosisListener mListener;
	private ProgressDialog dialog;
	
	/** 장치 에러*/
	public static final int ERROR_DEVICE_ERROR = -2;
	/** 피부 접촉 오류*/
	public static final int ERROR_SKIN_NOT_CONTACT = -1;
	/** 오류 없음*/
	public static final int ERROR_NONE = 0;
	
	public HydrationDiagnosisAsync(Context context, OnDiagnosisListener listener) {		
		mContext = context;
		mListener = listener;
	}
	
	
	/**
	 * @see android.os.AsyncTask#doInBackground(Object...)
	 */
	@Override
	protected Integer doInBackground(Integer... nMoisture) {		
		/* Diagnosis process */
		
		int m_nMoisture = 0;
        // nMoisture[0] is a status, and any negative value (such as ERROR_DEVICE_ERROR or
        // ERROR_SKIN_NOT_CONTACT) is returned as the result; nMoisture[1] is read only when the
        // status is zero or more.
        if (nMoisture[0] < 0) {
        	/* Return diagnosig ERROR Code */
			return nMoisture[0];
		} else {        
			// Multiplies by 1.3 and truncates toward zero, then caps at 99: 50 gives 65, 51 gives
			// 66 from 66.3, and 80 gives 104, which becomes 99.
			m_nMoisture = (int) (nMoisture[1] * 1.3);
			if (m_nMoisture > 99) {
				m_nMoisture = 99;
			}
			
			Log.i("LEVEL", "MENU_HYDRATION, Value : "+m_nMoisture);
			
			/* Return diagnosig result value */
        	return m_nMoisture;
        }			
	}
	
	/**
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {		
		super.onCancelled();
	};
	
	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {		
		if (mListener != null) {
			// Error codes and levels both reach onCompleteDiagnosis, so the listener tells them
			// apart only by value.
			mListener.onCompleteDiagnosis(result);
		}
	}
	
	/**
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPrepare();
		}
	};
}
