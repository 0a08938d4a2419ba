/*
 * Exports the app database to a file on external storage as a background task, showing progress in
 * a dialog. The background step copies the database to a temporary path, runs the export on that
 * copy, and only renames the copy onto the destination if the task was not cancelled; otherwise
 * the temporary files are deleted. When users fall into more than one id list, it writes one
 * numbered file per list. Status changes reach the dialog as messages sent through the handler.
 */
package com.talvatia.solutionist.artistry.db;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.FileManager;
import com.talvatia.solutionist.artistry.utils.Log;

import java.io.File;
import java.util.ArrayList;

public class ExportTask extends AsyncTask<Void, Integer, Void> {

	/**
	 * Message codes for the handler's switch. Each one opens, updates or closes the progress
	 * dialog.
	 */
	public static final int MESSAGE_FILE_COPY = 0;
	public static final int MESSAGE_EXPORT_USER_IMAGE = 1;
	public static final int MESSAGE_EXPORT_DIAG_IMAGE = 2;
	public static final int MESSAGE_EXPORT_FINISH = 3;
	public static final int MESSAGE_EXPORT_CANCEL = 4;

	private Context mContext;
	private String mDBPath;

	public ExportTask(Context context, String dbPath) {
		mContext = context;
		mDBPath = dbPath;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		deleteJournalFiles();
	}

	private void deleteJournalFiles() {
		// delete temp files
		File outDir = new File(Environment.getExternalStorageDirectory() + "/Artistry/Solutionist/");
		FileManager.deleteFiles(outDir, "journal");
	}

	@Override
	protected Void doInBackground(Void... params) {
		exportDatabase(new File(mDBPath));
		Log.v("PATH", "mDBPath : " + mDBPath);
		return null;
	}

	/**
	 * Callers of publishProgress must pass two values, the total first and the current position
	 * second. A single value would make values[1] throw.
	 */
	@Override
	public void onProgressUpdate(final Integer... values) {
		super.onProgressUpdate(values);
		int total = values[0];
		int currentProgress = values[1];

		this.updateProgressMax(total);
		this.updateProgress(currentProgress);
		Log.e("TAG", "progress total:" + total);
		Log.e("TAG", "progress currentProgress:" + currentProgress);
	}

	/**
	 * Created by the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the task, and dialog work runs there, not on the background thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_FILE_COPY:
				showProgress(mContext.getString(R.string.FileCopyMessage), mContext.getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only sets the flag and interrupts. The export loop
								// checks isCancelled() between files and then discards the
								// temporary output.
								cancel(true);
							}
						});
				break;
			case MESSAGE_EXPORT_USER_IMAGE:
				updateMessage(mContext.getString(R.string.ExportUserImageMessage));
				break;
			case MESSAGE_EXPORT_DIAG_IMAGE:
				updateMessage(mContext.getString(R.string.ExportDiagImageMessage));
				break;
			case MESSAGE_EXPORT_FINISH:
				dismissProgress();
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(mContext).setMessage(R.string.ExportCompleteMessage)
								.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create());
				break;
			case MESSAGE_EXPORT_CANCEL:
				dismissProgress();
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(mContext).setMessage(R.string.CanceledExport)
								.setPositiveButton(R.string.OK, null).create());
			}
		}

	};

	/**
	 * Pairs the temporary path being written with the final name it is renamed to once the export
	 * succeeds.
	 */
	private class ExportFileInfo {
		private String tmpFilePath;
		private String dstFilePath;

		public ExportFileInfo(String tmpFilePath, String dstFilePath) {
			this.tmpFilePath = tmpFilePath;
			this.dstFilePath = dstFilePath;
		}

		public String getTmpFilePath() {
			return this.tmpFilePath;
		}

		public String getDstFilePath() {
			return this.dstFilePath;
		}
	}

	private ProgressDialog mProgressDialog;

	/**
	 * Any earlier dialog is dismissed first, so mProgressDialog refers to at most one dialog. The
	 * button is added only for a non-empty label.
	 */
	public void showProgress(String message, String button, DialogInterface.OnClickListener onClickListener) {

		dismissProgress();
		mProgressDialog = new ProgressDialog(mContext);

		mProgressDialog.setMessage(message);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		if (!TextUtils.isEmpty(button)) {
			mProgressDialog.setButton(button, onClickListener);
		}
		AramDialog.getInstance().showDialog(mProgressDialog);
	}

	protected void dismissProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void updateProgress(int progress) {
		if (mProgressDialog != null) {
			mProgressDialog.setProgress(progress);
		}
	}

	/**
	 * Progress goes back to 0 because each new message starts a new phase with its own count.
	 */
	public void updateMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
			mProgressDialog.setProgress(0);
		}
	}

	public void updateProgressMax(int max) {
		if (mProgressDialog != null) {
			mProgressDialog.setMax(max);
		}
	}

	private void exportDatabase(File exportDBFile) {
		// 저장 시작

		ArrayList<ArrayList> userIdsByCdb = DBHelper.getUserIds(mContext);
		// Sums the ids across all lists, only for the log line below.
		int userCount = 0;
		for (ArrayList arrayList : userIdsByCdb) {
			userCount += arrayList.size();
		}

		DBHelper.getGroupList(mContext);
		Log.e("TAG", "userCount:" + userCount);
		// One list or none gives a single file for all users, signalled by the null id list passed
		// to runExport.
		if (userIdsByCdb.size() <= 1) {

			// Appending the current time in milliseconds keeps the working copy apart from any
			// existing destination file, which stays untouched until the rename.
			String tmpFileTail = String.valueOf(System.currentTimeMillis());
			String tmpFilePath = exportDBFile.getAbsolutePath() + tmpFileTail;
			mHandler.sendEmptyMessage(MESSAGE_FILE_COPY);
			DBUtils.copyDB(tmpFilePath);
			ExportDBHelper expdbhelper = new ExportDBHelper(mContext, tmpFilePath);
			expdbhelper.open();
			expdbhelper.runExport(tmpFilePath, null, mHandler, this);
			expdbhelper.close();

			// The temporary path is rebuilt from the same tail, so it names the copy made above.
			if (isCancelled()) {
				File f = new File(exportDBFile.getAbsolutePath() + tmpFileTail);
				f.delete();
				deleteJournalFiles();
			} else {
				if (exportDBFile.exists()) {
					exportDBFile.delete();
				}
				FileManager.fileRename(tmpFilePath, exportDBFile.getAbsolutePath());
			}
		} else {
			// Only the part before the first dot is kept, so "my.backup.db" gives base name "my".
			String[] exportFileBaseName = exportDBFile.getName().split("\\.");
			ArrayList<ExportFileInfo> exportDBList = new ArrayList<ExportFileInfo>();
			for (int i = 0; i < userIdsByCdb.size(); i++) {
				if (isCancelled())
					break;
				// temp file
				String tmpFileTail = String.valueOf(System.currentTimeMillis());

				// For "/x/backup.db" with three lists this yields "/x/backup_1.db",
				// "/x/backup_2.db" and "/x/backup_3.db", each first written to that path plus a
				// millisecond suffix.
				String dstFilePath = exportDBFile.getParentFile().getAbsolutePath() + File.separator
						+ exportFileBaseName[0] + "_" + (i + 1) + ".db";
				String tmpFilePath = dstFilePath + tmpFileTail;
				ExportFileInfo expFile = new ExportFileInfo(tmpFilePath, dstFilePath);
				exportDBList.add(expFile);

				mHandler.sendEmptyMessage(MESSAGE_FILE_COPY);
				DBUtils.copyDB(tmpFilePath);
				ExportDBHelper expdbhelper = new ExportDBHelper(mContext, tmpFilePath);
				expdbhelper.open();
				expdbhelper.runExport(tmpFilePath, userIdsByCdb.get(i), mHandler, this);
				expdbhelper.close();
			}
			// All temporary files made before the cancel are deleted, including the one whose
			// export was interrupted.
			if (isCancelled()) {
				for (ExportFileInfo expFile : exportDBList) {
					File f = new File(expFile.getTmpFilePath());
					f.delete();
				}
				deleteJournalFiles();
			} else {
				// Renaming happens only after every file is exported, so a cancel leaves earlier
				// destination files as they were.
				for (ExportFileInfo expFile : exportDBList) {
					File dstFile = new File(expFile.getDstFilePath());
					if (dstFile.exists()) {
						dstFile.delete();
					}
					FileManager.fileRename(expFile.getTmpFilePath(), expFile.getDstFilePath());
				}
			}
		}
	}

}
