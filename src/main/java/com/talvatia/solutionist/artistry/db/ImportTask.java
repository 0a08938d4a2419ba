/*
 * Runs a database import off the UI thread and shows its progress in a horizontal progress dialog.
 * doInBackground passes the path, this task and a message handler to DBHelper.importDatabase. The
 * importer reports each phase through handler messages and reports counts through
 * onProgressUpdate. The first phase message creates the dialog and later ones relabel it. The
 * finish or mismatch message closes the dialog, deletes journal files next to the database and
 * shows a result alert.
 */
package com.talvatia.solutionist.artistry.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.FileManager;
import com.talvatia.solutionist.artistry.utils.Log;

import java.io.File;

public class ImportTask extends AsyncTask<Void, Integer, Integer> {

	public static final int MESSAGE_IMPORT_GROUP = 0;
	public static final int MESSAGE_IMPORT_USERINFO = 1;
	public static final int MESSAGE_IMPORT_SKININFO = 2;
	public static final int MESSAGE_IMPORT_HAIR2INFO = 3;
	public static final int MESSAGE_IMPORT_HAIR3INFO = 4;
	public static final int MESSAGE_IMPORT_DIAGIMAGE = 5;
	public static final int MESSAGE_IMPORT_FINISH = 6;
	public static final int MESSAGE_IMPORT_NOT_ARTISTRY = 7;

	//import handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Log.e("TAG", "handler msg:" + msg.what);
			switch(msg.what)
			{
			case MESSAGE_IMPORT_GROUP:
				// Only this message creates the dialog, and the update methods do nothing while
				// mProgressDialog is null, so this message has to arrive before any label or
				// progress change can show.
				showProgress(mContext.getString(R.string.ImportGroupMessage), mContext.getString(R.string.Cancel), null);
				break;
			case MESSAGE_IMPORT_USERINFO:
				updateMessage(mContext.getString(R.string.ImportUserInfoMessage));
				break;
			case MESSAGE_IMPORT_SKININFO:
				updateMessage(mContext.getString(R.string.ImportSkinDiagInfoMessage));
				break;
			case MESSAGE_IMPORT_HAIR2INFO:
				updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
				break;
			case MESSAGE_IMPORT_HAIR3INFO:
				updateMessage(mContext.getString(R.string.ImportHairDiagInfoMessage));
				break;
			case MESSAGE_IMPORT_DIAGIMAGE:
				updateMessage(mContext.getString(R.string.ImportDiagImageMessage));
				break;
			case MESSAGE_IMPORT_FINISH:
			{
				dismissProgress();
				deleteJournalFiles();
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(mContext).setMessage(R.string.ImportCompleteMessage)
						.setPositiveButton(R.string.OK, null)
						.create());
			}
				break;
			case MESSAGE_IMPORT_NOT_ARTISTRY:
			{
				dismissProgress();
				deleteJournalFiles();
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(mContext).setMessage(R.string.DoesntMatchDB)
						.setPositiveButton(R.string.OK, null)
						.create());				
			}
				break;
			}
		}
	};

	private String mDBPath;
	private Context mContext;
	
	public ImportTask(Context context, String path){
		mContext = context;
		mDBPath = path;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return DBHelper.importDatabase(mContext, mDBPath, this, mHandler);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Expects two values, total first and current second. updateProgressMax resets the bar to
		// 0, so the current value has to be applied after it: (200, 50) sets max 200, then
		// position 50.
		int total = progress[0];
		int curProgress = progress[1];
		updateProgressMax(total);
		updateProgress(curProgress);
		Log.e("TAG", "progress total:" + total);
		Log.e("TAG", "progress currentProgress:" + curProgress);
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}
	
	private void deleteJournalFiles(){
		// Passes the directory that holds the imported database file, with the text "journal", to
		// FileManager.deleteFiles.
		File file = new File(mDBPath);
		File parentDir = file.getParentFile();
		FileManager.deleteFiles(parentDir, "journal");
	}
	
	private ProgressDialog mProgressDialog;
	public void showProgress(String title, String canceltext, DialogInterface.OnClickListener listener) {
		// Dismissing first keeps only one dialog open, so a repeated group message replaces the
		// open dialog instead of stacking a second one.
		dismissProgress();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(title);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		TextUtils.isEmpty(canceltext);
		AramDialog.getInstance().showDialog(mProgressDialog);
	}
	
	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void updateProgress(int value) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(value);
		}
	}	
	
	public void updateMessage(String msg) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
			// Each new phase starts the bar at 0 and keeps the previous max until the next
			// progress update sets a new one.
			mProgressDialog.setProgress(0);
		}
	}
	
	public void updateProgressMax(int value) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(value);
			mProgressDialog.setProgress(0);
		}
	}	
}
