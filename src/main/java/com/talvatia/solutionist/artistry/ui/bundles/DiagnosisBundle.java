/*
 * Shows one skin or hair measurement: it captures a photo from the connected camera, runs an
 * analysis on it, and displays the stored result. Subclasses supply the mode, file paths, result
 * storage and the analysis task. Camera callbacks, hardware keys and view clicks all lead into
 * startPreview, onShot, stopPreview and runDiagnosis, which in turn refresh the image, title,
 * buttons, rating and progress bars. Shared state lives in the CameraData and SharedData
 * singletons and in two image files per mode. Saved history entries go out through getSavedJSON
 * and come back through setExtras. setListener must run, as onResume does, before camera events
 * reach this bundle.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.activity.WakeLockActivity;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.Frag;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.MoistureBundle;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.MjpegView;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DiagnosisBundle extends Frag {
	private static final String TAG = DiagnosisBundle.class.getSimpleName();

	/**
	 * Created lazily by showProgress and dropped by hideProgress, so a later showProgress can
	 * create a new dialog.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Set while a preview request is pending, from startPreview until onPreviewReady or
	 * stopPreview. The key listener ignores every key during that time.
	 */
	private boolean isPreviewReqBlock = false;

	/**
	 * Once alwaysUseAnalysis sets this, the diagnosis button stays enabled outside history mode
	 * even after a result exists.
	 */
	private boolean mUseAlwaysAnalysis = false;

	private int mTag = 0;

	private boolean mHasExtra = false;

	/**
	 * The saved history entry matched by setExtras. mHasExtra records that one was found.
	 */
	private JSONObject mExtras = null;
	private JSONObject mCustomerInfo = null;

	/**
	 * Full diagnosis timestamp. refreshTitle shows only the part before the first space.
	 */
	protected String mDiagnosisDate = null;

	private KeyListener mKeyListener = null;

	private boolean mIsDiagnosisRunning = false;

	public boolean isOrgImageShow = false;

	/**
	 * Inflated once by createView. On phones the constructor leaves it null, and getView returns
	 * null until createView is called.
	 */
	private View mView = null;

	/**
	 * Set when a camera press finds no connection and starts a ping. The next WIFI connection
	 * event starts the preview and clears the flag.
	 */
	private boolean isCameraPreviewRequest = false;

	private int mAnimId = 0;

	private LinearLayout mDiagnosisLabel = null;

	public String getJSONKeyDisplayName() {
		return getJSONKeyName();
	}

	/**
	 * Returns the path to store in the saved JSON. With no prefix it copies nothing and returns
	 * the bare file name. Otherwise it copies the source into targetPath and returns prefix/name.
	 * For example, source "/x/org.jpg" with prefix "P" yields "P/org.jpg".
	 */
	protected String moveToUserFolder(String source, File targetPath, String injectFilePrefix) {
		String filePath = null;

		File sourceFile = new File(source);
		File targetFile = new File(targetPath, sourceFile.getName());

		Log.v("FI", "source : " + sourceFile + ", tar : " + targetFile);

		if (TextUtils.isEmpty(injectFilePrefix)) {
			filePath = sourceFile.getName();
		} else {
			Utils.fileCopy(sourceFile, targetFile);
			filePath = injectFilePrefix + "/" + sourceFile.getName();
		}

		return filePath;
	}

	/**
	 * Stored in SharedData under this bundle's mode, so every bundle with the same mode sees the
	 * same value.
	 */
	protected void setExternResultValue(double value) {
		SharedData.getInstance().setExternResultValue(getMode(), value);
	}

	public double getExternResultValue() {
		return SharedData.getInstance().getExternResultValue(getMode());
	}

	/**
	 * Saved as the text "main,sub", the same format getSavedJSON writes and setExtras parses back.
	 */
	protected void setSelectedIndex(int main, int sub) {
		Log.v("CU", "call setSelected.. main : " + main);
		SharedData.getInstance().setSelectedIndex(getMode(), "" + main + "," + sub);
	}

	public int[] getSelectedIndex() {
		return SharedData.getInstance().getSelectedIndex(getMode());
	}

	/**
	 * Returns null when the result value is 0, because 0 means no result. It also returns null
	 * when any JSON or copy step throws. On success the array holds one object with the names,
	 * result, optional ExValue, the selection index and the two image paths relative to the user
	 * folder.
	 */
	public JSONArray getSavedJSON(File parent, String date) {
		JSONArray jSkinArray = null;
		if (getResultValue() != 0) {

			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("DisplayName", getJSONKeyDisplayName());
				jsonObj.put("Name", getJSONKeyName());
				jsonObj.put("Result", getResultValue());

				// ExValue is written only when positive, so a cleared value of 0 is left out.
				double extern = getExternResultValue();
				if (extern > 0) {
					jsonObj.put("ExValue", extern);
				}

				int[] selected = getSelectedIndex();
				// For these two hair modes the main index is written as the fixed number 8, and
				// the whole Index key is left out when the sub index is negative.
				if (getMode().equals("MODE_HAIR_KERATIN_OF_SCALP") || getMode().equals("MODE_HAIR_EXPOSURE_OF_SCALP")) {
					if (selected[1] >= 0) {
						jsonObj.put("Index", "8,"+selected[1]);
					}
				} else {
					jsonObj.put("Index", "" + selected[0] + "," + selected[1]);
				}

				jsonObj.put("Result_Ext", moveToUserFolder(getDiagFileName(), parent, date));
				jsonObj.put("ImagePath", moveToUserFolder(getOrgFileName(), parent, date));

				jSkinArray = new JSONArray().put(jsonObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jSkinArray;
	}

	public View getPreviewLayout() {
		View parent = getView();

		if (parent == null) {
			return null;
		} else {
			return parent.findViewById(R.id.diagnosis_start);
		}
	}

	/**
	 * Requires the view to exist already. In history mode the button is disabled even here.
	 */
	protected void alwaysUseAnalysis() {
		mUseAlwaysAnalysis = true;

		View diagnosisBtn = getView().findViewById(R.id.diagnosis_btn);
		diagnosisBtn.setEnabled(!CameraData.getInstance().isHistoryMode());
	}

	protected boolean isAlwaysAnalysis() {
		return mUseAlwaysAnalysis;
	}

	public void setIndex(int tag) {
		mTag = tag;
	}

	public int getIndex() {
		return mTag;
	}

	protected boolean hasExtra() {
		return mHasExtra;
	}

	protected JSONObject getExtra() {
		return mExtras;
	}

	protected JSONObject getCustomerInfo() {
		return mCustomerInfo;
	}

	/**
	 * Changing the customer changes the user image folder, so the full refresh in onAnimationEnd
	 * runs at once.
	 */
	public void setCustomerInfo(JSONObject customerInfo) {
		mCustomerInfo = customerInfo;

		Log.v("PR", "call onAnimationEnd, 6");
		onAnimationEnd();
	}

	protected void setExtra(JSONObject extra) {
		mExtras = extra;
		mHasExtra = true;
	}

	/**
	 * Only the first item whose Name matches this bundle's JSON key is applied. It restores the
	 * result, ExValue and the "main,sub" index, then copies both images from the user folder back
	 * to the working file paths. Any exception stops the remaining steps and is only printed.
	 */
	public void setExtras(JSONArray extras) {
		try {
			for (int loop = 0; loop < extras.length(); loop++) {
				JSONObject item = extras.getJSONObject(loop);

				if (item.getString("Name").equals(getJSONKeyName())) {
					setExtra(item);
					setResultValue(mExtras.getInt("Result"));

					if (mExtras.has("ExValue")) {
						setExternResultValue(mExtras.getDouble("ExValue"));
					}

					if (mExtras.has("Index")) {
						String[] splits = mExtras.getString("Index").split(",");

						setSelectedIndex(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]));
					}

					if (mExtras.has("ImagePath")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("ImagePath"), getOrgFileName());
					}

					if (mExtras.has("Result_Ext")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtras.getString("Result_Ext"), getDiagFileName());
					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDiagnosisDate(String diagnosisDate) {
		mDiagnosisDate = diagnosisDate;
	}

	/**
	 * The folder is the user image directory plus the customer's user_id. If the customer info is
	 * null or has no user_id, the exception is caught and null is returned.
	 */
	protected File getParentFromExtra() {
		File file  = null;
		try {
			file = new File(Define.USER_IMAGE_DIR + mCustomerInfo.getInt("user_id"));
			Log.v("EXTR", "parentFile : " + file);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}

	/**
	 * On tablets the content view is built immediately. On phones only the selection label is
	 * built here, with its icon looked up by resource name.
	 */
	public DiagnosisBundle(Activity activity, JSONObject customerInfo) {
		super(activity);

		mCustomerInfo = customerInfo;

		LayoutInflater inflater = activity.getLayoutInflater();
		if (!WakeLockActivity.isPhone(getActivity())) {
			createView(inflater);
		}

		mDiagnosisLabel = (LinearLayout) inflater.inflate(R.layout.diagnosis_label, null);
		mDiagnosisLabel.setTag(this);

		TextView name = (TextView) mDiagnosisLabel.findViewById(R.id.name);
		name.setText(getDiagnosisModeName(inflater.getContext()));

		if (WakeLockActivity.isPhone(activity)) {
			ImageView selection = (ImageView) mDiagnosisLabel.findViewById(R.id.selection);

			String mode = "skin";
			// Running type 0 picks skin, 1 and 2 pick hair, and any other value keeps the skin
			// default.
			switch (ConnectActivity.getRunningType(getActivity())) {
			case 0:
				mode = "skin";
				break;
			case 1:
			case 2:
				mode = "hair";
				break;
			}

			// For a mode named "Pore" in hair mode, this builds "ic_hair_pore_normal".
			// getIdentifier returns 0 when no drawable has that name.
			String resName = "ic_" + mode + "_" + getModeName().toLowerCase() + "_normal";
			int resId = getActivity().getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());

			Log.v("MOM", "resName : " + resName + ", resId : " + resId);
			selection.setImageResource(resId);
		}
	}

	/**
	 * If a dialog is already showing, only its message changes. A failure to show it is logged and
	 * leaves the field null.
	 */
	public void showProgress(String message) {
		if (mProgressDialog == null) {
			if (mProgressDialog == null) {
				try {
					mProgressDialog = ProgressDialog.show(getActivity(), null, message);
				} catch (Exception e) {
					Log.e("DIALOG", e.toString(), e);
				}
			}
		} else if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	@Override
	public String[] registBroadcastList() {
		return new String[] { "ACTION_AGE_CHANGED" };

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (isResumed()) {
			Log.v("PR", "call refreshProgress, 3");
			refreshProgress(true, true);
			doResultAnimation();
			refreshRatingBar();

			refreshResultDescription();
		}
	}

	@Override
	public KeyListener getKeyListener() {
		// Created once and reused. It returns true only when the key was consumed.
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE keyState) {
					boolean isUsed = false;

					Log.v("KEY", "onKey bundle, CameraData.getInstance().isResultView() : " + CameraData.getInstance().isResultView());

					// Keys are ignored while a result view is open, a diagnosis is running or a
					// preview request is pending.
					if (!CameraData.getInstance().isResultView() && !DiagnosisBundle.this.isRunDiagnosis() && !isPreviewReqBlock) {
						switch (keyId) {
						// Either menu arrow cancels a visible preview instead of moving through
						// menus.
						case KEY_ID_MENU_UP:
						case KEY_ID_MENU_DOWN:
							if (CameraData.getInstance().isPreviewVisible()) {
								SoundManager.playClick();

								stopPreview(false);
								isUsed = true;
							}
							break;
						case KEY_ID_MENU_MODE:
							isUsed = onKeyMode();
							break;

						case KEY_ID_MENU_CAMERA:
							isUsed = onKeyCamera();
							break;
						default:
							break;
						}
					}

					return isUsed;
				}
			};
		}
		return mKeyListener;
	}

	protected Dialog getDiagnosisDialog() {
		return null;
	}

	/**
	 * Always reports the key as used. When the camera is connected by WIFI or USB, it takes a shot
	 * if a preview is visible and starts one otherwise, except in history mode. When it is not
	 * connected, it pings the camera and records a pending preview request, or shows the
	 * disconnect dialog if a ping is already running.
	 */
	protected boolean onKeyCamera() {
		boolean isUsed = false;

		Log.v("KEY", "onKeyCamera");

		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
		} else if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
			if (CameraData.getInstance().isHistoryMode()) {
				SoundManager.playClick();
			} else {
				if (CameraData.getInstance().isPreviewVisible()) {
					LiteCamera camera = CameraData.getInstance().getCameraInstance();
					camera.takeShot(true);
				} else {
					startPreview();
				}
			}
		} else {
			if (!CameraData.getInstance().isPingProcessRunning()) {
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if (camera != null) {
					camera.makeCameraPing();
				}
				isCameraPreviewRequest = true;
			} else {
				Utils.showDisconnectDialog(getActivity());
			}
		}
		isUsed = true;

		return isUsed;
	}

	/**
	 * Consumes the key while a dialog or preview is up, only playing a click. Otherwise it runs
	 * the analysis when an original image exists and either re-analysis is allowed or no diagnosis
	 * file exists yet.
	 */
	protected boolean onKeyMode() {
		boolean isUsed = false;

		if (getDiagnosisDialog() != null) {
			SoundManager.playClick();
			isUsed = true;
		} else if (CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();
			isUsed = true;
		} else {
			if (isOrgImageExist()) {
				if (enableReAnalysis() || !isDiagnosised()) {
					runDiagnosis();
					SoundManager.playClick();
					isUsed = true;
				}
			}
		}

		return isUsed;
	}

	public void hideProgress() {
		Log.v("MO", "call hideProgress");
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * CameraData holds a single listener, so the bundle that last called this, as onResume does,
	 * receives every preview frame, shot and connection event.
	 */
	public void setListener() {
		CameraListener listener = new CameraListener() {
			@Override
			public boolean onPreview(byte[] data) {
				return DiagnosisBundle.this.onPreview(data);
			}

			@Override
			public boolean onShot(byte[] data) {
				return DiagnosisBundle.this.onShot(data);
			}

			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				Log.v("READY", "Bundle onConnection, state : " + state);

				// The cancel button's visibility is read on the calling thread. Only stopPreview
				// is posted to the UI thread.
				if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					View prevCancelBtn = getView().findViewById(R.id.preview_cancel_button);
					if (prevCancelBtn != null && prevCancelBtn.getVisibility() == View.VISIBLE) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								stopPreview(false);
							}
						});
					}
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					DiagnosisBundle.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isCameraPreviewRequest) {
								startPreview();
								isCameraPreviewRequest = false;
							}
						}
					});
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (CameraData.getInstance().isPreviewVisible()) {
								stopPreview(false);
							}
						}
					});
				}
				return false;
			}

			@Override
			public boolean onPreviewReady() {
				return DiagnosisBundle.this.onPreviewReady();
			}

			// A failed preview is handled here completely by returning the UI to the non-preview
			// state.
			@Override
			public boolean onPreviewFailed() {
				DiagnosisBundle.this.stopPreview(false);

				return true;
			}

			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}
		};

		CameraData.getInstance().setCameraListener(listener);
	}

	/**
	 * The running flag is set in onPrepare and cleared at the end of onCompleteDiagnosis, or by
	 * onFailDiagnosis. Keys stay blocked for the whole run.
	 */
	protected void runDiagnosis() {
		// The task only starts when executeDiagnosisTask runs it. The listener's callbacks then
		// update this bundle's UI.
		AsyncTask diagnosisTask = getDiagnosisTask(new OnDiagnosisListener() {
			@Override
			public void onPrepare() {
				DiagnosisBundle.this.setRunDiagnosis(true);
			}

			@Override
			public void onCompleteDiagnosis(Object... resultValue) {
				Log.v("KK", "call onComplete");
				// The result is clamped to at least 1 because 0 means no result. An analysis that
				// returns 0 would otherwise be treated as never diagnosed by getSavedJSON and the
				// title logic.
				DiagnosisBundle.this.setResultValue(Math.max(1, (Integer) resultValue[0]));
				doResultAnimation();
				showDiagImage();
				refreshRatingBar();
				refreshResultDescription();

				Log.v("PR", "call refreshProgress, 6");
				refreshProgress(true, false);
				refreshDiagnosisBtn();

				View compareBtn = getView().findViewById(R.id.compare_btn);
				if (compareBtn != null) {
					compareBtn.setEnabled(true);
				}

				notifyDiagnosis();
				DiagnosisBundle.this.setRunDiagnosis(false);
			}

			@Override
			public void onFailDiagnosis() {
				DiagnosisBundle.this.setRunDiagnosis(false);
			}
		});

		executeDiagnosisTask(diagnosisTask);
	}

	protected void setRunDiagnosis(boolean isRunning) {
		mIsDiagnosisRunning = isRunning;
	}

	protected boolean isRunDiagnosis() {
		return mIsDiagnosisRunning;
	}

	/**
	 * The progress timer acts as a timeout. If onPreviewReady has not stopped it first, its
	 * runnable cancels the preview.
	 */
	protected void startPreview() {
		isPreviewReqBlock = true;

		CameraData.getInstance().startPreview(getLED());
		Log.v("WE", "call timer?");
		Utils.startProgressTimer(getActivity(), new Runnable() {
			@Override
			public void run() {
				Log.v("WE", "useWEb : false");
				stopPreview(false);

			}
		});
	}

	@Override
	public void refreshTitle() {
		View parent = getView();

		if (parent != null) {
			TextView label = (TextView) parent.findViewById(R.id.diagnosis_state);
			ImageView guideImage = (ImageView) parent.findViewById(R.id.bg_image);

			// In history mode the label shows the saved date and which image is showing. It shows
			// None when there is no saved entry or the result is 0.
			if (CameraData.getInstance().isHistoryMode()) {
				if (hasExtra()) {

					String diagnosis = "";
					if (!TextUtils.isEmpty(mDiagnosisDate)) {
						diagnosis = mDiagnosisDate.split(" ")[0];
					}

					if (getResultValue() > 0) {
						if (isOrgImageShow) {
							label.setText(diagnosis + " " + getString(R.string.TakenImage));
						} else {
							label.setText(diagnosis + " " + getString(R.string.DiagnosisImage));
						}
					} else {
						label.setText(R.string.None);
					}
				} else {
					label.setText(R.string.None);
				}
			} else if (CameraData.getInstance().isPreviewVisible()) {
				label.setText(getString(R.string.Previewing));
			} else {
				// A visible guide background means no image has been captured, so the label asks
				// for the measure point.
				if (guideImage.getVisibility() == View.VISIBLE) {
					label.setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.MeasurePoint));
				} else {
					if (isOrgImageShow) {
						label.setText(getString(R.string.TakenImage));
					} else {
						label.setText(getString(R.string.Complete));
					}
				}
			}
		}
	}

	/**
	 * Streams the camera into a WebView through a small HTML page. Its image source
	 * "/?action=stream" is resolved against the device URL on port 8080. It always returns false.
	 */
	public boolean onPreviewWebview() {
		View parent = getView();

		if (parent != null) {
			View mv = parent.findViewById(R.id.camera_image);
			if (mv instanceof WebView) {
				WebView wv = (WebView) mv;

				WebSettings setting = wv.getSettings();
				setting.setJavaScriptCanOpenWindowsAutomatically(true);
				setting.setJavaScriptEnabled(true);
				setting.setLoadsImagesAutomatically(true);

				setting.setLoadWithOverviewMode(true);

				// The cover view is shown when a page starts loading and hidden when it finishes,
				// which hides the blank frame before the stream appears.
				WebViewClient wc = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						Log.v("FF", "onPageFinished");
						super.onPageFinished(view, url);

						getView().findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Log.v("FF", "onPageStarted");
						super.onPageStarted(view, url, favicon);

						getView().findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
						view.setVisibility(View.VISIBLE);
					}
				};

				wv.setWebViewClient(wc);
				String summary = "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>";
				wv.loadDataWithBaseURL(LitePreference.getDeviceUrl(getActivity(), 8080), summary, "text/html", "utf-8", null);

				CameraData.getInstance().startPreview();
			}
		}

		return false;
	}

	/**
	 * Draws each frame only when the camera view is an MjpegView. It always returns false.
	 */
	public boolean onPreview(byte[] data) {
		View parent = getView();

		if (parent != null) {
			View mv = parent.findViewById(R.id.camera_image);
			if (mv instanceof MjpegView) {
				((MjpegView) mv).drawImage(data);
			}
		}

		return false;
	}

	/**
	 * Stops the preview with isShot true, so stopPreview does not redraw the old image. Then it
	 * replaces both image files with the new capture.
	 */
	public boolean onShot(byte[] data) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.stopPreview();
		}

		stopPreview(true);

		// With null data the old files and result stay in place, but the UI refresh below still
		// runs.
		if (data != null) {
			clearResultValue();

			// Save capture image
			try {
				String fileName = getOrgFileName();

				String diagFileName = getDiagFileName();

				File diag = new File(diagFileName);
				// The old diagnosis image is deleted along with the original, so isDiagnosised
				// becomes false for the new photo.
				diag.delete();

				File file = new File(fileName);
				file.delete();

				// Every capture is stored at 640x480. A null result from decoding or scaling
				// becomes an IOException, which is logged, and the UI refresh still follows.
				Bitmap bm = get640480bitmap(Utils.decodeByteArray(data, 0, data.length));
				if (bm == null) {
					throw new IOException("Capture image could not be decoded");
				}

				FileOutputStream fos = new FileOutputStream(fileName);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				// Registers the saved JPEG with the media scanner so it appears in the device
				// gallery.
				MediaScannerConnection.scanFile(getActivity(), new String[] { new File(fileName).getPath() }, new String[] { "image/jpeg", }, null);
			} catch (IOException e) {
				Log.e("TEST", e.toString(), e);
			}
		}

		showOrgImage();
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		Log.v("PR", "call refreshProgress, 4");
		refreshProgress(false, false);
		refreshDiagnosisBtn();
		refreshTitle();
		refreshImageToggleBtn(false);

		// Runs last, after the UI shows the new photo, and only when the USE_AUTO_ANALYSIS
		// preference is on. It is off by default.
		doDiagnosisIfOptionOn();

		return false;
	}

	protected void doDiagnosisIfOptionOn() {
		boolean isAuto = LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false);
		if (isAuto) {
			runDiagnosis();
		}
	}

	/**
	 * Scales without filtering to exactly 640x480, whatever the source aspect ratio. Any
	 * exception, such as a null source, yields null.
	 */
	public static Bitmap get640480bitmap(Bitmap bm) {
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createScaledBitmap(bm, 640, 480, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Enables the button for re-analysis, or when a photo exists without a diagnosis, and never in
	 * history mode. Otherwise the button follows mUseAlwaysAnalysis.
	 */
	protected void refreshDiagnosisBtn() {
		View diagnosisBtn = getView().findViewById(R.id.diagnosis_btn);

		String fileName = getOrgFileName();

		if (fileName != null) {

			File file = new File(fileName);

			if (enableReAnalysis() || (file.exists() && !isDiagnosised())) {
				diagnosisBtn.setEnabled(!CameraData.getInstance().isHistoryMode());
			} else {
				diagnosisBtn.setEnabled(mUseAlwaysAnalysis);
			}

			ViewPager vp = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
			if (vp != null) {
				ViewGroup vg = (ViewGroup) getView().findViewById(R.id.page_control);

				DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
				if (info.getSubVendor().equals("Australia")) {
					hideResultLayer();
				}

				// The page dots appear only with a diagnosis, because the pager shows the second
				// page only then.
				vg.setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);

				// getItemPosition returns POSITION_NONE, so this rebuilds the pages and picks up
				// the new count of 1 or 2.
				vp.getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Clears the pending-request block, cancels the timeout and hides the live view. Pass true
	 * after a shot so the caller can show the new capture itself. Otherwise whichever image was
	 * showing before is redrawn.
	 */
	public void stopPreview(boolean isShot) {
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(getActivity());

		CameraData.getInstance().stopPreview();
		View parent = getView();

		if (parent != null) {
			View prevCancelBtn = parent.findViewById(R.id.preview_cancel_button);
			if (prevCancelBtn != null) {
				prevCancelBtn.setVisibility(View.GONE);
			}

			View cameraImage = parent.findViewById(R.id.camera_image);
			if (cameraImage != null) {
				cameraImage.setVisibility(View.GONE);
				if (cameraImage instanceof WebView) {
					WebView wv = (WebView) cameraImage;
					wv.stopLoading();
					// Loading a blank page ends the MJPEG stream the WebView was still fetching.
					wv.loadUrl("about:blank");
				}
			}

			ImageView iv = (ImageView) parent.findViewById(R.id.captured_image);

			if (iv != null) {
				iv.setImageBitmap(null);
				iv.setVisibility(View.GONE);
			}

			if (!isShot) {
				if (isOrgImageShow) {
					showOrgImage();
				} else {
					showDiagImage();
				}
			}

			refreshDiagnosisBtn();

			refreshImageToggleBtn(isOrgImageShow);

			View compareBtn = getView().findViewById(R.id.compare_btn);
			if (compareBtn != null) {
				// This only enables the compare button. It is never disabled here.
				if (isDiagnosised() && isOrgImageExist()) {
					compareBtn.setEnabled(true);
				}
			}

			refreshTitle();
		}
	}

	/**
	 * The toggle offers the diagnosis photo only when a diagnosis exists.
	 */
	protected void showOrgImage() {
		isOrgImageShow = true;

		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();

		refreshCaptureImage(getView(), getOrgFileName());
	}

	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshImageToggleBtn(false);
		refreshTitle();
		refreshCaptureImage(getView(), getDiagFileName());
	}

	protected void refreshCaptureImage(View parent) {
		refreshCaptureImage(parent, (Bitmap) null);
	}

	/**
	 * With a bitmap, it shows the image on gray and hides the guide background. Without one,
	 * history mode shows an empty placeholder and live mode shows the guide background and the
	 * preview icon. The capture guide icon is hidden in history mode.
	 */
	protected void refreshCaptureImage(View parent, Bitmap bitmap) {
		if (parent != null) {
			ImageView iv = (ImageView) parent.findViewById(R.id.captured_image);

			ImageView captureGuide = (ImageView) parent.findViewById(R.id.zone_capture_image);

			View guideImage = (View) parent.findViewById(R.id.bg_image);

			Log.v("CAP", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", captureGuide : " + captureGuide + ", this : " + this);

			if (captureGuide != null) {
				if (CameraData.getInstance().isHistoryMode()) {
					captureGuide.setVisibility(View.GONE);
				} else {
					captureGuide.setVisibility(View.VISIBLE);
				}
			}

			if (bitmap != null) {
				if (iv != null) {
					iv.setImageBitmap(bitmap);
					iv.setBackgroundColor(Color.GRAY);
					iv.setVisibility(View.VISIBLE);
				}

				if (guideImage != null) {
					guideImage.setVisibility(View.INVISIBLE);
				}

				if (captureGuide != null) {
					captureGuide.setImageResource(R.drawable.ic_refresh);
				}
			} else {

				if (CameraData.getInstance().isHistoryMode()) {
					if (iv != null) {
						iv.setImageResource(R.drawable.empty_img);
						iv.setVisibility(View.VISIBLE);
					}
				} else {
					if (iv != null) {
						iv.setVisibility(View.GONE);
					}

					if (guideImage != null) {
						Log.v("SE", "visible here? 1");
						guideImage.setVisibility(View.VISIBLE);
					}

					if (captureGuide != null) {
						captureGuide.setImageResource(R.drawable.ic_camera_preview);
					}
				}
			}
		}
	}

	/**
	 * Decodes only an existing file. A null name or a missing file falls through to the empty
	 * state.
	 */
	protected void refreshCaptureImage(View parent, String fileName) {
		File f = null;
		if (fileName != null) {
			f = new File(fileName);
		}

		Bitmap bm = null;
		if (f != null && f.exists()) {
			bm = Utils.decodeFile(fileName);
		}

		refreshCaptureImage(parent, bm);
	}

	/**
	 * Removes both image files and resets the stored result, so the bundle looks never measured.
	 */
	public void clearImageValues() {
		deleteOrgImage();

		Log.v("ZZ", "call from clearImageValue, this : " + this);
		deleteDiagnosisImage();

		clearResultValue();
	}

	public abstract String get3DFileName();

	public abstract String getModeName();

	public abstract String getMode();

	public abstract String getJSONKeyName();

	public abstract String getOrgFileName();

	public abstract ArrayList<String> getOrgFileNames();

	public abstract ArrayList<String> getDIagFileNames();

	public abstract String getDiagFileName();

	public View getView() {
		return mView;
	}

	/**
	 * Builds the view only once and returns the cached one afterwards. mView is assigned before
	 * initView because initViewPager and refreshGuideBg read it through getView.
	 */
	public View createView(LayoutInflater inflater) {
		if (mView == null) {
			mView = inflater.inflate(getLayout(), null);
			initView(mView);

			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
			// For this sub-vendor the result container starts invisible, and it is visible for
			// every other sub-vendor.
			if (info.getSubVendor().equals("Australia")) {
				if (mView != null && mView.findViewById(R.id.result_container) != null) {
					mView.findViewById(R.id.result_container).setVisibility(View.INVISIBLE);
				}
			} else {
				if (mView != null && mView.findViewById(R.id.result_container) != null) {
					mView.findViewById(R.id.result_container).setVisibility(View.VISIBLE);
				}
			}

			TextView label = (TextView) mView.findViewById(R.id.diagnosis_state);
			if (label != null) {
				label.setText(getDiagnosisTitle(inflater.getContext()) + " " + inflater.getContext().getString(R.string.MeasurePoint));
			}
		}
		return mView;
	}

	protected abstract int getLED();

	protected abstract int getGuideBgId();

	protected void refreshGuideBg() {
		ImageView bg = (ImageView) getView().findViewById(R.id.bg_image);
		bg.setImageResource(getGuideBgId());
	}

	protected int getLayout() {
		return R.layout.diagnosis_fragment;
	}

	/**
	 * The adapter and its two page views are built only once. The views are kept in fields, and on
	 * phones the result getters below read from them.
	 */
	protected void initViewPager() {
		final ViewPager vp = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
		
		if (vp != null) {
			DeviceInfo info = LitePreference.getCurrentDevice(getActivity());
			if (info.getSubVendor().equals("Australia")) {
				hideResultLayer();
			}
			
			// An existing adapter is kept, so calling this again does not replace the page views.
			if (vp.getAdapter() == null) {
				mResultGroupLeft = getActivity().getLayoutInflater().inflate(R.layout.diagnosis_result_text_group, null);
				mResultGroupRight = getActivity().getLayoutInflater().inflate(R.layout.diagnosis_result_text, null);

				vp.setAdapter(new PagerAdapter() {

					// Pages are rebuilt on every notifyDataSetChanged
					@Override
					public int getItemPosition(Object object) {
						Log.v("PAGER", "getItemPosition, object : " + object);
						return POSITION_NONE;
					}
					

		            @Override
		            public Object instantiateItem(View collection, int position) {
		            	View view = null;
		            	Log.v("PAGER", "instantiate, position : " + position);
		                switch (position) {
		                case 0:
		                	view = mResultGroupLeft;
		                    break;
		                case 1:
		                	view = mResultGroupRight;
		                    break;
		                }
		                Log.v("PAGER", "view : " + view);
		                ((ViewPager) collection).addView(view);
		                return view;
		            }

		            @Override
		            public void destroyItem(View collection, int position, Object view) {
		                ((ViewPager) collection).removeView((View) view);
		            }

		            @Override
		            public boolean isViewFromObject(View view, Object object) {
		                return view == (View) object;
		            }

		            @Override
		            public int getCount() {
		                // Without a diagnosis only the first page exists, so the description page
		                // cannot be swiped to.
		                return isDiagnosised() ? 2 : 1;
		            }
		        });
				
				// Swaps the two dot images so the highlighted dot matches the current page.
				vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						Log.e(TAG, "onPageSelected");
						ImageView dots_1 = (ImageView) getView().findViewById(R.id.page_control_1);
						ImageView dots_2 = (ImageView) getView().findViewById(R.id.page_control_2);
						
						switch (position) {
						case 0:
							dots_1.setImageResource(R.drawable.page_control_skin);
							dots_2.setImageResource(R.drawable.page_control_normal);
							break;
						case 1:
							dots_1.setImageResource(R.drawable.page_control_normal);
							dots_2.setImageResource(R.drawable.page_control_skin);
							break;
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
			}
		}
		
		
	}

	/**
	 * Wires the click and touch handlers. Their camera logic matches onKeyCamera, except that
	 * nothing happens while Utils reports it is waiting for a camera resolution.
	 */
	protected void initView(View parent) {
		initViewPager();

		refreshGuideBg();

		View diagnosis_start = parent.findViewById(R.id.diagnosis_start);

		if (diagnosis_start != null) {
			diagnosis_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNowWaitingCamResolution()) {

						if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
							if (!CameraData.getInstance().isHistoryMode()) {
								if (CameraData.getInstance().isPreviewVisible()) {
									LiteCamera camera = CameraData.getInstance().getCameraInstance();
									camera.takeShot(true);
								} else {
									startPreview();
								}
							}
						} else {
							if (!CameraData.getInstance().isPingProcessRunning()) {
								LiteCamera camera = CameraData.getInstance().getCameraInstance();
								if (camera != null) {
									camera.makeCameraPing();
								}
								isCameraPreviewRequest = true;
							} else {
								Utils.showDisconnectDialog(getActivity());
							}
						}
					}
				}
			});
		}

		View view = parent.findViewById(R.id.camera_image);

		if (view != null) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isConsume = false;

					// Only ACTION_UP acts. The event is consumed only when a shot, preview, ping
					// or dialog was triggered.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!Utils.isNowWaitingCamResolution()) {

							if (ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {

								if (!CameraData.getInstance().isHistoryMode()) {
									if (CameraData.getInstance().isPreviewVisible()) {
										LiteCamera camera = CameraData.getInstance().getCameraInstance();
										camera.takeShot(true);
									} else {
										startPreview();
									}
									isConsume = true;
								}
							} else {
								if (!CameraData.getInstance().isPingProcessRunning()) {
									LiteCamera camera = CameraData.getInstance().getCameraInstance();
									if (camera != null) {
										camera.makeCameraPing();
									}
									isCameraPreviewRequest = true;
								} else {
									Utils.showDisconnectDialog(getActivity());
								}
								isConsume = true;
							}
						}
					}

					return isConsume;
				}
			});
		}

		View diagnosis = parent.findViewById(R.id.diagnosis_btn);
		if (diagnosis != null) {
			diagnosis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNowWaitingCamResolution()) {
						if (!CameraData.getInstance().isPreviewVisible()) {
							if (isOrgImageExist()) {
								// Unlike the mode key, the button also allows the analysis in
								// always-analysis mode.
								if (enableReAnalysis() || !isDiagnosised() || isAlwaysAnalysis()) {
									runDiagnosis();
								}
							}
						}
					}
				}
			});
		}

		View compare = parent.findViewById(R.id.compare_btn);
		if (compare != null) {
			compare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNowWaitingCamResolution()) {
						// The broadcast carries the mode name, the original photo path, the
						// compare image ids and three labels.
						Intent intent = new Intent("ACTION_SHOW_COMPARE");

						intent.putExtra("MODE_NAME", getDiagnosisModeName(getActivity()));
						intent.putExtra("ORG_FILE", getOrgFileName());
						intent.putExtra("COMPARE_FILES", getCompareImages());

						intent.putExtra("COMPARE_NAMES", new String[] { getString(R.string.Good), getString(R.string.Normal), getString(R.string.Bad) });
						getActivity().sendBroadcast(intent);
					}
				}
			});
		}

		View toggle = parent.findViewById(R.id.toggle_img_btn);
		if (toggle != null) {
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNowWaitingCamResolution()) {
						if (isOrgImageShow) {
							showDiagImage();
						} else {
							showOrgImage();
						}
					}
				}
			});
		}

		View prevCancelBtn = parent.findViewById(R.id.preview_cancel_button);
		if (prevCancelBtn != null) {
			prevCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isNowWaitingCamResolution()) {
						if (CameraData.getInstance().isPreviewVisible()) {
							stopPreview(false);
						}
					}
				}
			});
		}

		View remoteOnOff = mView.findViewById(R.id.toggle_remote_controller);
		if (remoteOnOff != null) {
			remoteOnOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					TextView tv = (TextView) view;
					// The button text is the state. It shows the action to perform next, flips
					// when pressed and broadcasts the matching on or off action.
					if (tv.getText().toString().equals(getString(R.string.RemoconOn)) ){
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

	/**
	 * A set of sample models plus the format string that CompareAnalysisView uses to build
	 * drawable names.
	 */
	public class Models {
		private Model[] mModels = null;
		private String mFormat = null;

		public Models(Model[] models, String format) {
			mModels = models;
			mFormat = format;
		}

		public String getFormat() {
			return mFormat;
		}

		public Model[] getModels() {
			return mModels;
		}

		public Model getModel(int which) {
			return mModels[which];
		}

		public int getCount() {
			return mModels == null ? 0 : mModels.length;
		}
	}

	/**
	 * Builds the compare dialog: the user's photo beside a sample image. The left and right arrows
	 * cycle through models, and thumbnails pick a variant within the current model.
	 */
	public class CompareAnalysisView {
		private View mView = null;
		private Models mModels = null;
		private Model mModel = null;
		private ImageView mCompareImageView = null;
		private TextView mCurrentName = null;

		private Model mCurrentModel = null;

		private int mModelIndex = 0;
		private int mModelSecondIndex = 0;
		private Bitmap mSelectedBitmap = null;

		public CompareAnalysisView(Models models, String popupTitle) {
			mView = getActivity().getLayoutInflater().inflate(R.layout.compare_analysis_dialog, null);

			TextView title = (TextView) mView.findViewById(R.id.popup_title);
			if (title != null && !TextUtils.isEmpty(popupTitle)) {
				title.setText(popupTitle);
			}

			mModels = models;

			// Starts from the selection saved for this mode. Negative indices become 0.
			int[] selected = getSelectedIndex();
			mModelIndex = selected[0];
			mModelSecondIndex = selected[1];

			if (mModelIndex < 0) {
				mModelIndex = 0;
			}

			if (mModelSecondIndex < 0) {
				mModelSecondIndex = 0;
			}

			Log.v("HL", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " + mModelSecondIndex);

			// With one model there is nothing to cycle to, so both arrows are hidden and get no
			// listeners.
			if (mModels.getCount() == 1) {
				mView.findViewById(R.id.to_left).setVisibility(View.INVISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.INVISIBLE);
			} else {
				mView.findViewById(R.id.to_left).setVisibility(View.VISIBLE);
				mView.findViewById(R.id.to_right).setVisibility(View.VISIBLE);

				mView.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Wraps around: moving left from the first model goes to the last.
						// Changing model resets the variant to the first.
						if (mModelIndex == 0) {
							mModelIndex = mModels.getCount() - 1;
						} else {
							mModelIndex--;
						}

						Log.v("PP", "mModelIndex : " + mModelIndex);

						mCurrentModel = mModels.getModel(mModelIndex);
						mModelSecondIndex = 0;

						decodeCompare();
					}
				});

				mView.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mModelIndex == mModels.getCount() - 1) {
							mModelIndex = 0;
						} else {
							mModelIndex++;
						}

						Log.v("PP", "mModelIndex : " + mModelIndex);

						mCurrentModel = mModels.getModel(mModelIndex);
						mModelSecondIndex = 0;

						decodeCompare();
					}
				});
			}

			mCompareImageView = (ImageView) mView.findViewById(R.id.compare_image);
			mCurrentName = (TextView) mView.findViewById(R.id.current_selected);
			mCurrentModel = mModels.getModel(mModelIndex);

			// The sample is decoded only to learn its size. The user's photo is scaled to match so
			// both images appear at the same size.
			Bitmap tar = Utils.decodeResource(getActivity().getResources(), getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));
			int tarWidth = tar.getWidth();
			int tarHeight = tar.getHeight();

			decodeCompare();

			ImageView original = (ImageView) mView.findViewById(R.id.original_image);
			Bitmap org = Bitmap.createScaledBitmap(Utils.decodeFile(getOrgFileName()), tarWidth, tarHeight, false);
			original.setImageBitmap(org);

		}

		/**
		 * Shows the selected variant and rebuilds the thumbnail row with equal-weight slots. The
		 * selected thumbnail is uncovered on the theme color, and the others are covered on gray.
		 */
		private void decodeCompare() {
			mSelectedBitmap = Utils.decodeResource(getActivity().getResources(), getResId(mModels.getFormat(), mCurrentModel, mModelSecondIndex));

			mCompareImageView.setImageBitmap(mSelectedBitmap);
			mCurrentName.setText(mCurrentModel.getName(mModelSecondIndex));

			LinearLayout samplesLayout = (LinearLayout) mView.findViewById(R.id.samples_layout);
			samplesLayout.removeAllViews();

			int count = mCurrentModel.getModelCount();

			for (int loop = 0; loop < count; loop++) {
				// With exactly three variants, an invisible spacer is added before variants 1 and
				// 2. The row becomes variant 0, spacer, variant 1, spacer, variant 2, which is
				// five equal slots.
				if (count == 3 && loop != 0) {
					RelativeLayout sample = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sample_layout, null);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;

					if (loop != 0) {
						params.leftMargin = 2;
					}

					sample.setLayoutParams(params);
					sample.setVisibility(View.INVISIBLE);

					samplesLayout.addView(sample);
				}

				RelativeLayout sample = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sample_layout, null);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;

				if (loop != 0) {
					params.leftMargin = 2;
				}

				sample.setLayoutParams(params);

				final int currentSelect = loop;
				sample.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mModelSecondIndex = currentSelect;

						decodeCompare();
					}
				});

				sample.setTag(loop);

				ImageView statusImage = (ImageView) sample.findViewById(R.id.status_image);
				ImageView statusCover = (ImageView) sample.findViewById(R.id.status_cover);

				int resId = getResId(mModels.getFormat(), mCurrentModel, loop);
				statusImage.setImageResource(resId);

				if (loop == mModelSecondIndex) {
					statusCover.setVisibility(View.GONE);

					statusImage.setBackgroundColor(getActivity().getResources().getColor(R.color.artistry_bg_color));
				} else {
					statusCover.setVisibility(View.VISIBLE);

					statusImage.setBackgroundColor(Color.rgb(170, 170, 170));
				}

				samplesLayout.addView(sample);
			}

			// The arrow captions name the neighboring models and use each one's first variant
			// name.
			Model left = getLeftModel();
			TextView leftText = (TextView) mView.findViewById(R.id.to_left_text);
			leftText.setText(left.getName(0));

			Model right = getRightModel();
			TextView rightText = (TextView) mView.findViewById(R.id.to_right_text);
			rightText.setText(right.getName(0));
		}

		/**
		 * Variants are numbered from 1 in resource names. For example, with a format of "%s_%d",
		 * the file name "x" and index 0 give "x_1". A name with no drawable gives 0.
		 */
		private int getResId(String format, Model model, int count) {
			String conName = String.format(format, model.getFileName(), count + 1);
			int resId = getActivity().getResources().getIdentifier(conName, "drawable", getActivity().getPackageName());

			return resId;
		}

		public View getView() {
			return mView;
		}

		/**
		 * Wraps at both ends. With 4 models and index 0, the left model is 3 and the right is 1.
		 */
		private Model getLeftModel() {
			return mModelIndex == 0 ? mModels.getModel(mModels.getCount() - 1) : mModels.getModel(mModelIndex - 1);
		}

		private Model getRightModel() {
			return mModelIndex == mModels.getCount() - 1 ? mModels.getModel(0) : mModels.getModel(mModelIndex + 1);
		}

		/**
		 * The current model and variant, in the same order getSelectedIndex uses.
		 */
		public int[] getCurrentmSelected() {
			Log.v("PP", "mModelIndex : " + mModelIndex + ", mModelSecondIndex : " + mModelSecondIndex);

			return new int[] { mModelIndex, mModelSecondIndex };
		}

		public Bitmap getSelectedBitmap() {
			return mSelectedBitmap;
		}
	}

	/**
	 * One sample model. The first constructor gives every variant the same name, and the second
	 * stores one name per variant.
	 */
	public class Model {
		private String mName = null;
		private String mFileName = null;
		private int mCount = 0;
		private String[] mNames = null;

		public Model(String name, String fileName, int count) {
			mName = name;
			mFileName = fileName;
			mCount = count;
		}

		/**
		 * The names array has room for count entries, and entries beyond the given names stay
		 * null.
		 */
		public Model(int count, String fileName, String... args) {
			mCount = count;
			mNames = new String[mCount];
			mFileName = fileName;

			for (int loop = 0; loop < args.length; loop++) {
				mNames[loop] = args[loop];

				Log.v("MO", "loop : " + loop + ", value : " + mNames[loop]);
			}
		}

		public String getName(int count) {
			return mNames == null ? mName : mNames[count];
		}

		public String getFileName() {
			return mFileName;
		}

		public int getModelCount() {
			return mCount;
		}
	}

	public void refreshAgeSkinType() {
		refreshProgress(true, true);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
	}

	/**
	 * The average bar comes from the standard value for this mode, age and skin type, and is
	 * updated only when refreshAve is set. The value bar always shows the current result.
	 */
	public void refreshProgress(boolean useAnimation, boolean refreshAve) {
		Log.v("PR", "call refreshProgress, this : " + this);
		if (getView() != null) {
			if (refreshAve) {
				AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_ave);
				pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
			}

			AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_value);
			pb.setProgress(getResultValue(), useAnimation);
		}
	}

	/**
	 * The label depends on the argument, but the button is enabled only when the diagnosis image
	 * file exists.
	 */
	protected void refreshImageToggleBtn(boolean showDiagnosisImage) {
		TextView toggleImageBtn = (TextView) getView().findViewById(R.id.toggle_img_btn);
		if (toggleImageBtn != null) {
			if (showDiagnosisImage) {
				toggleImageBtn.setText(getString(R.string.ShowDiagnosisPhoto));
			} else {
				toggleImageBtn.setText(getString(R.string.ShowTakenPhoto));
			}
		}

		String fileName = getDiagFileName();

		if (fileName != null && toggleImageBtn != null) {
			File diagFile = new File(fileName);
			if (diagFile != null && diagFile.exists()) {
				toggleImageBtn.setEnabled(true);
			} else {
				toggleImageBtn.setEnabled(false);
			}
		} else {
			if (toggleImageBtn != null) {
				toggleImageBtn.setEnabled(false);
			}
		}
	}

	protected void deleteOrgImage() {
		Log.v("FILE", "delete org");
		String fileName = getOrgFileName();

		if (!TextUtils.isEmpty(fileName)) {
			File diagFile = new File(fileName);
			if (diagFile != null && diagFile.exists()) {
				diagFile.delete();
			}
		}
	}

	protected void deleteDiagnosisImage() {
		String fileName = getDiagFileName();

		if (!TextUtils.isEmpty(fileName)) {
			File diagFile = new File(fileName);
			if (diagFile != null && diagFile.exists()) {
				diagFile.delete();
			}
		}
	}

	/**
	 * Parsed as an integer by the result text lookups, so overrides must return digits.
	 */
	public String getLenseType() {
		return "100";
	}

	protected String getResultTitle() {
		String text = null;

		ResultStringUtil util = new ResultStringUtil(getActivity());
		text = util.getResultTitle(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));

		return text;
	}

	protected String getResultStringByStar(int startCount) {
		ResultStringUtil util = new ResultStringUtil(getActivity());

		return util.getResultBody(getMode(), getResultValue(), Integer.parseInt(getLenseType()), SharedData.getInstance().getSkinTypeValue(getActivity()));
	}

	protected void refreshRatingBar() {
		View parent = getView();

		TextView ratingText = getViewSubResultTitle();

		ratingText.setText(getResultTitle());
	}

	/**
	 * Maps 1 to 5 stars onto three groups: 1 or 2 give 0, 3 gives 1, 4 or 5 give 2. Any other
	 * number gives -1.
	 */
	public int getResultIntByStar(int star) {
		int result = -1;

		switch (star) {
		case 1:
		case 2:
			result = 0;
			break;
		case 3:
			result = 1;
			break;
		case 4:
		case 5:
			result = 2;
			break;
		}

		return result;
	}

	/**
	 * The text is shown only for level 1 or higher, so an unmeasured mode keeps the area blank.
	 * Any exception, such as a page view not built yet, is printed and the view is left as it was.
	 */
	protected void refreshResultDescription() {
		Log.e("KK", "refreshResultDescription");
		if (getView() != null) {
			try {
				TextView descriptionView = getViewSubResultText();

				int level = getCurrentModeLevel();
				String result = getResultStringByStar(level);

				Log.v("KK", "level : " + level + ", result : " + result);
				descriptionView.setText(result);

				if (level >= 1) {
					descriptionView.setVisibility(View.VISIBLE);
				} else {
					descriptionView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The two pages of the phone result pager. They are null until initViewPager builds the
	 * adapter.
	 */
	private View mResultGroupLeft = null;
	private View mResultGroupRight = null;
	public LinearLayout getDiagnosisLabel() {
		return mDiagnosisLabel;
	}

	public String getDiagnosisTitle(Context context) {
		return getDiagnosisModeName(context);
	}

	public abstract String getDiagnosisModeName(Context context);

	/**
	 * Sets the stars to the current mode level and does nothing when the view is missing.
	 */
	public void doResultAnimation() {
		View parent = getView();

		int result = getResultValue();

		if (parent != null) {
			RatingBar rb = getViewResultStar();
			if (rb != null) {
				int level = getCurrentModeLevel();
				rb.setRating(level);
			}
		}
	}

	/**
	 * Zero in both values and a null selection mark the mode as unmeasured. getSavedJSON then
	 * skips it, and refreshTitle shows None in history mode.
	 */
	protected void clearResultValue() {
		setResultValue(0);
		setExternResultValue(0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);

		View parent = getView();
		if (parent != null) {
			RatingBar rb = getViewResultStar();
			if (rb != null) {
				rb.setRating(0);
			}
		}
	}

	public int getCompareMaxCategory() {
		return getCompareImages().length;
	}

	public int getCompareMaxIndex() {
		return getCompareImages().length;
	}

	protected abstract int[] getCompareImages();

	/**
	 * A diagnosis counts only when both the diagnosis image and the original photo exist.
	 */
	public boolean isDiagnosised() {
		File diagFile = new File(getDiagFileName());

		return diagFile.exists() && isOrgImageExist();
	}

	/**
	 * Any exception, such as a null file name, counts as no image.
	 */
	public boolean isOrgImageExist() {
		try {
			File orgFile = new File(getOrgFileName());

			if (orgFile.exists()) {
				return true;
			}
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Ends the pending-request state and the timeout, switches the UI to live view and disables
	 * the buttons that need a still image. Then it starts the camera stream. It always returns
	 * true.
	 */
	public boolean onPreviewReady() {
		Log.v("WE", "onPreviewReady");
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(getActivity());

		View parent = getView();
		View diagnosisBtn = parent.findViewById(R.id.diagnosis_btn);
		if (diagnosisBtn != null) {
			diagnosisBtn.setEnabled(CameraData.getInstance().isHistoryMode() ? false : mUseAlwaysAnalysis);
		}

		View compareBtn = parent.findViewById(R.id.compare_btn);
		if (compareBtn != null) {
			compareBtn.setEnabled(false);
		}

		View toggleImageBtn = parent.findViewById(R.id.toggle_img_btn);
		if (toggleImageBtn != null) {
			toggleImageBtn.setEnabled(false);
		}

		View prevCancelBtn = parent.findViewById(R.id.preview_cancel_button);
		if (prevCancelBtn != null) {
			prevCancelBtn.setVisibility(View.VISIBLE);
		}

		parent.findViewById(R.id.captured_image).setVisibility(View.GONE);
		View mv = getView().findViewById(R.id.camera_image);
		mv.setVisibility(View.VISIBLE);

		refreshTitle();
		CameraData.getInstance().startPreview();

		return true;
	}

	/**
	 * Refreshes the average bar and the guide background, which depend on the gender setting, then
	 * calls notifyDiagnosis.
	 */
	public void refreshGender() {
		Log.v("PR", "call refreshProgress, 5");
		refreshProgress(true, true);

		notifyDiagnosis();
		refreshGuideBg();
	}

	/**
	 * These getters read from the pager pages on phones and from the main view on tablets.
	 */
	protected TextView getViewResultTitle() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_title);
		} else {
			return (TextView) getView().findViewById(R.id.diagnosis_result_title);
		}
	}

	protected TextView getViewSubResultTitle() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_sub_title);
		} else {
			return (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
		}
	}

	protected TextView getViewSubResult() {
		TextView view;
		if (ConnectActivity.isPhone(getActivity())) {
			view = (TextView) mResultGroupLeft.findViewById(R.id.diagnosis_result_sub_result);
		} else {
			view = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
		}
		// Every call also makes the sub result visible.
		view.setVisibility(View.VISIBLE);
		
		return view;
	}

	protected TextView getViewSubResultText() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (TextView) mResultGroupRight.findViewById(R.id.diagnosis_result_text);
		} else {
			return (TextView) getView().findViewById(R.id.diagnosis_result_text);
		}
	}

	protected RatingBar getViewResultStar() {
		if (ConnectActivity.isPhone(getActivity())) {
			return (RatingBar) mResultGroupLeft.findViewById(R.id.diagnosis_result_star);
		} else {
			return (RatingBar) getView().findViewById(R.id.diagnosis_result_star);
		}
	}

	/**
	 * The default is false, so the analysis runs once per photo unless a subclass or
	 * always-analysis mode allows more.
	 */
	protected boolean enableReAnalysis() {
		return false;
	}

	protected abstract void setResultValue(int value);

	public abstract int getResultValue();

	public abstract int getCurrentModeLevel();

	public abstract AsyncTask getDiagnosisTask(OnDiagnosisListener onDiagnosisListener);

	public abstract boolean executeDiagnosisTask(AsyncTask task);

	public void setAnimation(int animId) {
		mAnimId = animId;
	}

	/**
	 * Does nothing while no animation id has been set. When the animation ends, the listener
	 * triggers the full refresh in onAnimationEnd.
	 */
	public void startAnim() {
		if (mAnimId > 0) {
			Animation anim = onCreateAnimation(mAnimId);
			mView.setAnimation(anim);
			anim.start();
		}
	}

	public Animation onCreateAnimation(int nextAnim) {
		Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("TEST", "Animation started.");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("TEST", "Animation repeating.");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.v("PR", "call onAnimationEnd, 4");
				DiagnosisBundle.this.onAnimationEnd();
			}
		});

		return anim;
	}

	protected void decodeAnalysisBottomTitle() {
		Log.v("BUN", "decodeAnalysisBottomTitle, getView : " + getView());

		if (getView() != null) {
			getViewResultTitle().setText(getDiagnosisTitle(getActivity()) + " " + getString(R.string.Results));
		}
	}

	/**
	 * Rebuilds the image, title, rating, description, progress and buttons from the stored state.
	 * MoistureBundle skips all of that and gets only the remote label and text selection. In
	 * history mode with a saved entry, compare is enabled.
	 */
	public void onAnimationEnd() {
		Log.v("PER", "onAnimationEnd, this : " + this);

		if (!(this instanceof MoistureBundle)) {
			if (getView() != null) {
				if (isOrgImageExist()) {
					if (isOrgImageShow) {
						showOrgImage();
					} else {
						showDiagImage();
					}
				} else {
					if (CameraData.getInstance().isHistoryMode()) {
						refreshCaptureImage(getView());
					}
				}

				refreshTitle();
				decodeAnalysisBottomTitle();

				doResultAnimation();
				refreshRatingBar();
				refreshResultDescription();

				Log.v("PR", "call refreshProgress, 2");
				refreshProgress(true, true);
				refreshImageToggleBtn(false);
				refreshDiagnosisBtn();

				Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
				if (CameraData.getInstance().isHistoryMode()) {
					Log.v("BUNDLE", "getExtra : " + getExtra());
					if (getExtra() != null) {
						View compare = getView().findViewById(R.id.compare_btn);
						if (compare != null) {
							compare.setEnabled(true);
						}
					}
				}
			}
		}
		refreshRemote();
		// A TextView with marquee ellipsizing scrolls only while it is selected, which is why both
		// result texts are marked selected.
		View resultText = mView.findViewById(R.id.diagnosis_result_sub_title);
		if (resultText != null) {
			resultText.setSelected(true);
		}
		resultText = mView.findViewById(R.id.diagnosis_result_sub_result);
		if (resultText != null) {
			resultText.setSelected(true);
		}
	}
	/**
	 * The SHOW_REMOTE preference defaults to true. While the remote is shown, the button offers to
	 * turn it off.
	 */
	private void refreshRemote() {
		Log.e(TAG, "refreshRemote");
		View remoteController = getActivity().findViewById(R.id.remote_controller);
		TextView remoteOnOff = null;
		if (mView != null) {
			remoteOnOff = (TextView) mView.findViewById(R.id.toggle_remote_controller);
		}
		if (remoteOnOff != null) {
			boolean isShowRemote = LitePreference.getBoolean(getActivity(), "SHOW_REMOTE", true);
			Log.v("REM", "remoteOnOff : " + remoteOnOff + ", remoteController : " + remoteController + ", isShowRemote : " + isShowRemote);
			if (isShowRemote) {
				remoteOnOff.setText(R.string.RemoconOff);
			} else {
				remoteOnOff.setText(R.string.RemoconOn);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		setListener();
		refreshRemote();
		refreshAgeSkinType();
	}

	/**
	 * Returns the phone result pager to its first page.
	 */
	protected void refreshDiagnosisResultAdapter() {
		if(ConnectActivity.isPhone(getActivity())) {
			ViewPager vp = (ViewPager) getView().findViewById(R.id.diagnosis_result_pager);
			if (vp != null) {
				try {
					vp.setCurrentItem(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void hideResultLayer() {
		if(ConnectActivity.isPhone(getActivity())) {
			View v = getView().findViewById(R.id.diagnosis_result_container);
			if(v != null) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		stopPreview(false);

		if (mView != null) {
			refreshDiagnosisResultAdapter();
		}
	}
}
