/*
 * Runs a two-zone sebum measurement screen, where one picture is captured for the U zone and then
 * one for the T zone, each through a live camera preview. currentPreview picks the zone that the
 * preview, the shot and the title updates apply to. It moves from null to U to T as shots are
 * taken and steps back when a preview is cancelled. Each shot is saved as a JPEG at that zone's
 * original-image path, and the two zone results in SharedData are cleared. Once both originals
 * exist, SebumDiagnosisAsync runs from the mode key, the diagnosis button or the auto-analysis
 * preference, stores both results and shows the diagnosis images. History extras and getSavedJSON
 * move the same four files and two results in and out of a user folder.
 */
package com.talvatia.solutionist.artistry.ui.bundles.lens100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.apm.skin.diagnosis.SebumDiagnosisAsync;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.DeviceInfo;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.AlgoUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SebumBundle extends DiagnosisBundle {
	private static final String TAG = SebumBundle.class.getSimpleName();
	/**
	 * Set by startPreview and cleared by onPreviewReady or stopPreview; while it is true the key
	 * listener ignores every key, so a second preview request cannot start before the first
	 * settles.
	 */
	private boolean isPreviewReqBlock = false;
	private Timer mRunDiagnosisTask = null;
	 
	public SebumBundle(Activity activity, JSONObject info) {
		super(activity, info);
	}
	
	/**
	 * The left paths belong to "Sebum_U" and the right paths to "Sebum_T"; these four files are
	 * what capture, diagnosis, history restore and saving all hand to each other.
	 */
	protected String getLeftOrgFile() {
		return Define.getOrgFile("Sebum_U");
	}
	
	protected String getRightOrgFile() {
		return Define.getOrgFile("Sebum_T");
	}
	
	protected String getLeftDiagFile() {
		return Define.getDiagFile("Sebum_U");
	}
	
	protected String getRightDiagFile() {
		return Define.getDiagFile("Sebum_T");
	}
	
	/**
	 * Returns null unless both zones hold a non-zero result, because getResultValue is 0
	 * otherwise; the array always has the U entry first and the T entry second, and any exception
	 * while moving files gives null, not a partial array.
	 */
	@Override
	public JSONArray getSavedJSON(File parent, String date) {
		if (getResultValue() == 0) {
			return null;
		}
		
		JSONArray arr = null;
		JSONObject savedInfo = null;
		try {
			savedInfo = new JSONObject();
			savedInfo.put("DisplayName", getJSONKeyName());
			savedInfo.put("Name", "Sebum_U");
			savedInfo.put("Result", SharedData.getInstance().getSebumUResultValue());
			savedInfo.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), parent, date));
			savedInfo.put("ImagePath", moveToUserFolder(getLeftOrgFile(), parent, date));
			
			JSONObject savedInfo2 = new JSONObject();
			savedInfo2.put("DisplayName", getJSONKeyName());
			savedInfo2.put("Name", "Sebum_T");
			savedInfo2.put("Result", SharedData.getInstance().getSebumTResultValue());
			savedInfo2.put("Result_Ext", moveToUserFolder(getRightDiagFile(), parent, date));
			savedInfo2.put("ImagePath", moveToUserFolder(getRightOrgFile(), parent, date));
			
			arr = new JSONArray();
			arr.put(savedInfo);
			arr.put(savedInfo2);
			
			return arr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Either field counts, but setExtras resets both unless it found both, so after a normal
	 * setExtras this is true only when both zones were restored.
	 */
	@Override
	protected boolean hasExtra() {
		return (mExtraUzone != null || mExtraTzone != null);
	}

	/**
	 * History entries for the U and T zones, kept so hasExtra and refreshTitle can tell that a
	 * saved record is on screen.
	 */
	private JSONObject mExtraUzone = null;
	private JSONObject mExtraTzone = null;
	
	/**
	 * Scans the entries by "Name"; as soon as both zones have been seen, it copies their saved
	 * images (relative to getParentFromExtra) into the working paths, loads both results into
	 * SharedData and stops. For example, entries [U, other, T] are copied at the third item, and
	 * anything after it is ignored.
	 */
	@Override
	public void setExtras(JSONArray arr) {
		try {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject info = arr.getJSONObject(i);
				com.talvatia.solutionist.artistry.utils.Log.v("EXTRA", "item : " + info);
				if (info.getString("Name").equals("Sebum_U")) {
					mExtraUzone = info;
				} else if (info.getString("Name").equals("Sebum_T")) {
					mExtraTzone = info;
				}
				
				// The check sits inside the loop so copying happens once, at the moment the second
				// zone appears; a repeated name seen before then simply replaces the earlier
				// entry.
				if (mExtraTzone != null && mExtraUzone != null) {
					if (mExtraUzone.has("ImagePath")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("ImagePath"), getLeftOrgFile());
					}
					
					if (mExtraUzone.has("Result_Ext")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtraUzone.getString("Result_Ext"), getLeftDiagFile());
					}
					
					if (mExtraTzone.has("ImagePath")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("ImagePath"), getRightOrgFile());
					}
					
					if (mExtraTzone.has("Result_Ext")) {
						Utils.fileCopy(getParentFromExtra() + "/" + mExtraTzone.getString("Result_Ext"), getRightDiagFile());
					}
					
					// getInt throws when "Result" is missing; the catch below then ends the method
					// after the files have already been copied.
					SharedData.getInstance().setSebumUResultValue(mExtraUzone.getInt("Result"));
					SharedData.getInstance().setSebumTResultValue(mExtraTzone.getInt("Result"));
					break;
				}
			}
			
			// Keeps the extras all-or-nothing: a record holding only one zone leaves both fields
			// null.
			if (!(mExtraTzone != null && mExtraUzone != null)) {
				mExtraTzone = null;
				mExtraUzone = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	/**
	 * Both zone labels start as the mode name followed by the measure-point text; refreshTitle
	 * replaces them later.
	 */
	@Override
	public View createView(LayoutInflater inflater) {
		View parent = super.createView(inflater);
		TextView uTitleLabel = (TextView)parent.findViewById(R.id.uzone_guide);
        TextView tTitleLabel = (TextView)parent.findViewById(R.id.tzone_guide);
        uTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
        tTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
		return parent;
	}
	
	/**
	 * Cancels any preview as a non-shot stop, so currentPreview also steps back one zone.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopPreview(false);
	}
	
	/**
	 * Bound in initInstance; methods such as onPreviewReady and refreshDiagnosisBtn use them
	 * without a null check, so views must be bound first.
	 */
	protected View diagnosisBtn = null;
	protected TextView toggleImageBtn = null;
	
	protected View sebumUguideImage = null;
	protected View sebumTguideImage = null;
	
	/**
	 * Zeros all four bars without animation; nothing happens before the fragment view exists.
	 */
	protected void initProgress() {
		View parent = getView();
		if (parent != null) {
			AramProgress pb = (AramProgress)parent.findViewById(R.id.tzone_ave);
			pb.setProgress(0, false);
			pb = (AramProgress)parent.findViewById(R.id.tzone_value);
			pb.setProgress(0, false);
			pb = (AramProgress)parent.findViewById(R.id.uzone_ave);
			pb.setProgress(0, false);
			pb = (AramProgress)parent.findViewById(R.id.uzone_value);
			pb.setProgress(0, false);
		}
	}
	
	/**
	 * Handles the age-change broadcast listed in registBroadcastList; the average bars depend on
	 * age, so progress, rating text and description are rebuilt, but only while the fragment is
	 * resumed.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		 if(this.isResumed()){
			refreshProgress(true,true); 
			refreshRatingBar();
			refreshResultDescription(); 			
		}
	}

	@Override
	public String[] registBroadcastList() {
		return new String[]{"ACTION_AGE_CHANGED"};	
	}
	
	/**
	 * Created once on first request and reused afterwards.
	 */
	private KeyListener mKeyListener = null;
	@Override
	public KeyListener getKeyListener() {
		if (mKeyListener == null) {
			mKeyListener = new KeyListener() {
				
				@Override
				public boolean onKey(KEY_ID key, KEY_STATE state) {
					
					// Keys are left unhandled while the result view is open, a diagnosis is
					// running or a preview request is still pending.
					if (CameraData.getInstance().isResultView() || isRunDiagnosis() || isPreviewReqBlock) {
						return false;
					}
					
					boolean result = false;
					
					switch (key) {
					// Up and Down act only as a cancel for a visible preview.
					case KEY_ID_MENU_UP:
					case KEY_ID_MENU_DOWN:
						if (CameraData.getInstance().isPreviewVisible()) {
							SoundManager.playClick();
							stopPreview(false);
							result = true;
						}
						break;
						
					case KEY_ID_MENU_MODE:
						result = onKeyMode();
						break;
						
					case KEY_ID_MENU_CAMERA:
						result = onKeyCamera();
						break;
						
					default:
						break;
					}
					return result;
				}
				
			};
		}
		return mKeyListener;
	}
	
	@Override
	protected boolean onKeyMode() {
		if (getDiagnosisDialog() != null) { // 결과창이 열려 있느경우 수행 안함

			SoundManager.playClick();
			return true;

		} else if (CameraData.getInstance().isPreviewVisible()) { // Camera가 작동중인경우 수행안함

			SoundManager.playClick();
			return true;

		} else {

			SoundManager.playClick();
			
			if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
				runDiagnosis();
				return true;
			} 
		}
		
		return false;
	}
	
	@Override
	protected boolean onKeyCamera() {
		if (getDiagnosisDialog() != null) { // 결과창이 열려 있느경우 수행 안함

			SoundManager.playClick();
			return true;

		} else if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
			if (!CameraData.getInstance().isPingProcessRunning()) {
				LiteCamera camera = CameraData.getInstance().getCameraInstance();
				if (camera != null) {
					camera.makeCameraPing();
				}
				
				isCameraPreviewRequest = true;
			} else {
				Utils.showDisconnectDialog(getActivity());
				return false;
			}
			
			return true;
		} else if (CameraData.getInstance().isHistoryMode()) { // History가 열린경우 수행 안함

			SoundManager.playClick();
			return true;

		} else if (CameraData.getInstance().isPreviewVisible()) {

			takeShotByKey();
			return true;

		} else {
			
			// Zone advance: null becomes U, U becomes T, and T stays T. After a U shot
			// currentPreview is still U (onShot clears it only after T), so the next press
			// previews T.
			if (currentPreview == null) {
				currentPreview = previewU;
			} else {
				if (currentPreview == previewU) {
					currentPreview = previewT;
				}
			}
					
			startPreview();
			return true;
		}
		
	}
	
	/**
	 * The picture comes back through CameraListener.onShot; the camera instance is used here
	 * without a null check.
	 */
	protected void takeShotByKey() {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		camera.takeShot(true);
	}
	
	@Override
	protected void runDiagnosis() {
		SebumDiagnosisAsync task = new SebumDiagnosisAsync(getActivity(), new OnDiagnosisListener() {

			@Override
			public void onPrepare() {
				setRunDiagnosis(true);
			}

			@Override
			public void onCompleteDiagnosis(Object... params) {
				
				// Results are raised to at least 1, because 0 elsewhere means "no result"
				// (getResultValue, refreshTitle, refreshResultDescription). For example, raw
				// values 0 and 42 are stored as 1 and 42.
				int valueU = Math.max(1, ((Integer) params[0]).intValue());
				int valueT = Math.max(1, ((Integer) params[1]).intValue());
				
				SharedData.getInstance().setSebumUResultValue(valueU == 0 ? 1 : valueU);
				SharedData.getInstance().setSebumTResultValue(valueT == 0 ? 1 : valueT);
				
				showDiagImage();
				
				refreshRatingBar();
				refreshResultDescription();
				refreshProgress(true, false);
				refreshDiagnosisBtn();
				
                Log.i(TAG, "currentPreview set null -1");
				// Reset so the next camera key starts again from the U zone.
				currentPreview = null;
				notifyDiagnosis();
				// Cleared last so keys stay blocked until every refresh above has finished.
				setRunDiagnosis(false);
			}

			@Override
			public void onFailDiagnosis() {
				// A failure only lifts the block; results and images stay as they were.
				setRunDiagnosis(false);
			}
		});

		task.execute(getLeftOrgFile(), getRightOrgFile(), AlgoUtil.getAlgo("SEBUM_R"));
	}
	
	/**
	 * True while the captured originals are shown, false for the diagnosis images; it drives the
	 * titles, the toggle label and which images stopPreview restores.
	 */
	protected boolean isOrgImageShow = false;
	
	/**
	 * Set when a preview was asked for while disconnected; consumed by the Wi-Fi branch of
	 * onConnection.
	 */
	protected boolean isCameraPreviewRequest = false;
	/**
	 * previewU, previewT or null (zone not yet chosen); always compared by reference, and it
	 * decides which zone's files onShot writes.
	 */
	protected View currentPreview = null;
	protected View previewU = null; //uzone preview
	protected View previewT = null; //tzone preview
	
	@Override
	protected void startPreview() {
		isPreviewReqBlock = true;
		CameraData.getInstance().startPreview(getLED());
		Utils.startProgressTimer(getActivity(), new Runnable() {
			
			@Override
			public void run() {
				stopPreview(false);
			}
		});
	}
	
	@Override
	public View getPreviewLayout() {
		return currentPreview;
	}
	
	@Override
	public boolean onPreviewReady() {
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(getActivity());
		
		if (previewU == null) {
	        Log.i(TAG, "onPreviewReady-1");
			initInstance(getView());
			
			if (currentPreview == null) {
				currentPreview = previewU;
			} else {
				if (currentPreview == previewU) {
					currentPreview = previewT;
				}
			}
		}
		
		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);

		if (currentPreview != null) {
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
		}
		
		// With a null currentPreview this else branch runs, so the T guide image is the one
		// hidden.
		if (currentPreview == previewU) {
			sebumUguideImage.setVisibility(View.INVISIBLE);
		} else {
			sebumTguideImage.setVisibility(View.INVISIBLE);
		}
		
		currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
		refreshTitle();
		
		View mv = currentPreview.findViewById(R.id.camera_image);
		if (mv instanceof MjpegView) {
			mv.setVisibility(View.VISIBLE);
		} else if (mv instanceof WebView) {
			onPreviewWebview();
			return false;
		}
		
		CameraData.getInstance().startPreview();
		return true;
	}
	
	@Override
	protected void refreshDiagnosisBtn() {
		File tZoneOrgFile = new File(getLeftOrgFile());
		File uZoneOrgFile = new File(getRightOrgFile());
		
        if ( (tZoneOrgFile.exists() && uZoneOrgFile.exists()) && !isDiagnosised()) {
            diagnosisBtn.setEnabled(true);
        } else {
            diagnosisBtn.setEnabled(isAlwaysAnalysis());
        }
		
        refreshViewPager();
	}
	
	/**
	 * Does nothing when the layout has no result pager. The page control is visible only after
	 * diagnosis, and the adapter is told to rebuild its pages.
	 */
	private void refreshViewPager() {
		ViewPager vp = (ViewPager)getView().findViewById(R.id.diagnosis_result_pager);
        if (vp != null) {
            // Sebum은 오스트레일리아 에서는 결과창을 보여 주지 않는다.
        	DeviceInfo deviceInfo = LitePreference.getCurrentDevice(getActivity());
    		if (deviceInfo.getSubVendor().equals("Australia")) {
    			hideResultLayer();
    		}
    		
        	ViewGroup vg = (ViewGroup)getView().findViewById(R.id.page_control);
        	vg.setVisibility(isDiagnosised() ? View.VISIBLE : View.INVISIBLE);
        	
        	vp.getAdapter().notifyDataSetChanged();
        }
	}
	
	/**
	 * Full re-render after the result animation. Images follow the toggle when both originals
	 * exist; without them, history mode reloads both capture views with no file.
	 */
	public void onAnimationEnd() {
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshTitle();
		refreshImageToggleBtn(isOrgImageShow);
		refreshDiagnosisBtn();
		
		if (isOrgImageExist()) {
			if (isOrgImageShow) {
				showOrgImage(true);
			} else {
				showDiagImage();
			}
		} else if (CameraData.getInstance().isHistoryMode()) {
			refreshCaptureImage(previewU);
			refreshCaptureImage(previewT);
		} 
	}
	
	@Override
	public boolean isOrgImageExist() {
		try {
			File tZoneOrgFile = new File(getRightOrgFile());
			File uZoneOrgFile = new File(getLeftOrgFile());
			
		    return (tZoneOrgFile.exists() && uZoneOrgFile.exists());
		} catch (Exception e) {}
		
		return false;
	}
	
	@Override
	public void refreshTitle() {
		if (previewU == null) {
			initView(getView());
		}
		
		View parent = getView();

		TextView uTitleLabel = (TextView)parent.findViewById(R.id.uzone_guide);
        TextView tTitleLabel = (TextView)parent.findViewById(R.id.tzone_guide);
        
        if (CameraData.getInstance().isPreviewVisible()) {
        	if (currentPreview == previewU) {
        	    uTitleLabel.setText(R.string.Previewing);
        	} else {
        	    tTitleLabel.setText(R.string.Previewing);
        	}
        } else if (CameraData.getInstance().isHistoryMode()) {
        	com.talvatia.solutionist.artistry.utils.Log.v("SEB", "hasExtra : " + hasExtra());
        	if (hasExtra()) {
        		String diagnosis = "";
        		// Only the first space-separated token of mDiagnosisDate is kept: a value "A B"
        		// gives "A"; an empty date leaves a bare leading space.
        		if (!TextUtils.isEmpty(mDiagnosisDate)) {
        			diagnosis = mDiagnosisDate.split(" ")[0];
        		}
        		
        		com.talvatia.solutionist.artistry.utils.Log.v("SEB", "isOrgImageShow : " + isOrgImageShow);
        		if (isOrgImageShow) {
        			uTitleLabel.setText(diagnosis + " " + getString(R.string.TakenImage)); 
        			tTitleLabel.setText(diagnosis + " " + getString(R.string.TakenImage)); 
        		} else {
        			uTitleLabel.setText(diagnosis + " " + getString(R.string.DiagnosisImage)); 
        			tTitleLabel.setText(diagnosis + " " + getString(R.string.DiagnosisImage)); 
        		}
        	} else {
        		uTitleLabel.setText(R.string.None); 
    			tTitleLabel.setText(R.string.None); 
        	}
    	} else {
    		int uvalue = SharedData.getInstance().getSebumUResultValue();
        	int tvalue = SharedData.getInstance().getSebumTResultValue();
        	
        	// With currentPreview null this else branch runs, so only the T label is updated.
        	if (currentPreview == previewU) {
        		if (uvalue == 0) {
        			File f = new File(Define.getOrgFile("Sebum_U"));
        			if (f.exists()) {
        				if (isOrgImageShow) {
        					uTitleLabel.setText(R.string.TakenImage);
        				} else {
        					uTitleLabel.setText(R.string.DiagnosisImage);
        				}
            		    
            		} else {
            			uTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint)); 
            		}
        	    } else {
        		    uTitleLabel.setText(R.string.Complete);
        	    }
        	} else {
        		if (tvalue == 0) {
        			File f = new File(Define.getOrgFile("Sebum_T"));
        			if (f.exists()) {
        				if (isOrgImageShow) {
        					tTitleLabel.setText(R.string.TakenImage);
        				} else {
        					tTitleLabel.setText(R.string.DiagnosisImage);
        				}
            		} else {
            			tTitleLabel.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint)); 
            		}
        	    } else {
        		    tTitleLabel.setText(R.string.Complete);
        	    }
        	}
        	
        	// Once both zones hold a result, both labels read Complete whatever the branch above
        	// wrote.
        	if (uvalue != 0 && tvalue != 0) {
        	    uTitleLabel.setText(R.string.Complete);
        	    tTitleLabel.setText(R.string.Complete);
        	}
    	}
	}
	
	@Override
	public void setListener() {
		showSkinTypeLabel();
		
		CameraListener l = new CameraListener() {
			
			@Override
			public boolean onShot(byte[] picture) {
				return SebumBundle.this.onShot(picture);
			}
			
			@Override
			public boolean onPreviewReady() {
				return SebumBundle.this.onPreviewReady();
			}
			
			@Override
			public boolean onPreview(byte[] data) {
				return SebumBundle.this.onPreview(data);
			}
			
			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				// A visible cancel button marks an active preview here, so it is the only case
				// that gets stopped.
				if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
					if (currentPreview != null && currentPreview.findViewById(R.id.preview_cancel_button).getVisibility() == View.VISIBLE) {
						stopPreview(false);
					}
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					// Posted to the UI thread because it touches views and starts the preview.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (isCameraPreviewRequest) {
								isCameraPreviewRequest = false;
								File tZoneOrgFile = new File(getLeftOrgFile());
								File uZoneOrgFile = new File(getRightOrgFile());
								
								// If a zone is chosen and the file at getLeftOrgFile exists, the
								// preview restarts on that zone; otherwise it falls back to U. The
								// flag was already cleared above, so a later reconnect does not
								// repeat this.
								if (currentPreview != null && tZoneOrgFile.exists()) {
									// 부위선택화면에서는 토글기능이 적용되지 않는다.
									if (currentPreview == previewU) {
										startPreview();
										return;
									} else if (currentPreview == previewT) {
										startPreview();
										return;
									}
								} else {
									currentPreview = previewU;
								}
								
								startPreview();
								isCameraPreviewRequest = false;
							}
						}
					});
				} else if (state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					// Another device took the camera, so a visible preview is stopped on the UI
					// thread.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (CameraData.getInstance().isPreviewVisible()) {
								stopPreview(false);
							}
						}
					});
				}
				
				// Every connection state reports false.
				return false;
			}

			@Override
			public boolean onMessageReceived(String message) {
				return false;
			}

			@Override
			public boolean onPreviewFailed() {
				stopPreview(false);
				return true;
			}
		};
		
		CameraData.getInstance().setCameraListener(l);
	}
	
	@Override
	public boolean onPreview(byte[] data) {
		if (currentPreview != null) {
			View mv = currentPreview.findViewById(R.id.camera_image);
			if (mv instanceof MjpegView) {
				((MjpegView)mv).drawImage(data);
			}
		}
		return false;
	}
	
	@Override
    public boolean onPreviewWebview() {
		if (currentPreview != null) {
			View mv = currentPreview.findViewById(R.id.camera_image);
			if (mv instanceof WebView) {
				WebView wv = (WebView)mv;
				if (wv != null) {
					wv.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Only the finger-up event acts, running the same connection, history,
							// shot or start checks as the zone taps, without changing
							// currentPreview.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (Utils.isNowWaitingCamResolution()) {
									return false;
								}
								
								if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
									if (!CameraData.getInstance().isPingProcessRunning()) {
										LiteCamera camera = CameraData.getInstance().getCameraInstance();
										if (camera != null) {
											camera.makeCameraPing();
										}
										
										isCameraPreviewRequest = true;
									} else {
										Utils.showDisconnectDialog(getActivity());
									}
									
									return true;
								} else if (CameraData.getInstance().isHistoryMode()) { // History가 열린경우 수행 안함
									return false;
								} else if (CameraData.getInstance().isPreviewVisible()) {
									takeShotByKey();
									return true;
								} else {
									startPreview();
									return true;
								}
							}
							
							return false;
						}
					});
				}
				WebSettings setting = wv.getSettings();
				setting.setJavaScriptCanOpenWindowsAutomatically(true);
				setting.setJavaScriptEnabled(true);
				setting.setLoadsImagesAutomatically(true);
				setting.setLoadWithOverviewMode(true);
				final WebViewClient wc = new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					// The cover is shown when the page starts and hidden when it finishes, so it
					// covers the view until the stream page has loaded.
					public void onPageFinished(WebView view, String url) {
						com.talvatia.solutionist.artistry.utils.Log.v("FF", "onPageFinished, currentPreview : " + currentPreview);
						super.onPageFinished(view, url);
						try {
							if (currentPreview != null) {
								currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					public  void  onPageStarted(WebView  view,  String  url,  Bitmap  favicon)  {
						com.talvatia.solutionist.artistry.utils.Log.v("FF", "onPageStarted");
						super.onPageStarted(view, url, favicon);
						
						if (currentPreview != null) {
							currentPreview.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
						}
						view.setVisibility(View.VISIBLE);
					}
				};
				
				wv.setWebViewClient(wc);
				wv.loadDataWithBaseURL(LitePreference.getDeviceUrl(getActivity(), 8080), "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8", null);
				
				CameraData.getInstance().startPreview();
			}
		}
		return false;
	}
	
	@Override
	public boolean onShot(byte[] picture) {
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null) {
			camera.stopPreview();
		}
		
		stopPreview(true);
		
		clearResultValue();
		notifyDiagnosis();
		
		try{
			String fileName = "";
			String diagFileName = "";
			
			// A null currentPreview falls to the else branch, so the picture is written to the T
			// paths.
			if (currentPreview == previewU) {
				fileName = getLeftOrgFile();
				diagFileName = getLeftDiagFile();
			} else {
				fileName = getRightOrgFile();
				diagFileName = getRightDiagFile();
			}
			
			// Old diagnosis and original files for this zone are removed first, so isDiagnosised
			// turns false until diagnosis runs again.
			File diag = new File(diagFileName);
			diag.delete();
			File file = new File(fileName);
			file.delete();
			// A picture that cannot be decoded or scaled raises IOException, which is only logged;
			// nothing is written, but the refreshes below still run.
			Bitmap bm = Utils.decodeByteArray(picture, 0, picture.length);
			bm = get640480bitmap(bm);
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
			// Registers the new JPEG with the media scanner.
			MediaScannerConnection.scanFile(getActivity(), new String[]{new File( fileName).getPath()},
					new String[]{"image/jpeg"}, null);
		}catch(IOException e){
			com.talvatia.solutionist.artistry.utils.Log.e("TEST", e.toString(), e);}
		
		showOrgImage(false);
		doResultAnimation();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(false, false);
		refreshDiagnosisBtn();
		refreshTitle();
		refreshImageToggleBtn(false);

		// After the T shot the zone resets to null so the next key starts at U; after a U shot it
		// stays U so the advance rule moves to T.
		if (currentPreview == previewT) {
			currentPreview = null;
		}
		
		// With auto analysis on and both originals present, diagnosis is posted 10 ms later on
		// this thread's Handler, after the refreshes above have finished.
		if (LitePreference.getBoolean(getActivity(), "USE_AUTO_ANALYSIS", false)) {
			File tZoneFile = new File(getLeftOrgFile());
			File uZoneFile = new File(getRightOrgFile());
			
			if (tZoneFile.exists() && uZoneFile.exists()) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						runDiagnosis();
					}
				}, 10);
			}
		}

		return false;
	}
	
	@Override
	protected void refreshImageToggleBtn(boolean isOnlyOriginalImage) {
		if (isOnlyOriginalImage) {
			toggleImageBtn.setText(R.string.ShowDiagnosisPhoto);
		} else {
			toggleImageBtn.setText(R.string.ShowTakenPhoto);
		}
			
		File tZoneOrgFile = new File(getLeftDiagFile());
		File uZoneOrgFile = new File(getRightDiagFile());
			
		if (tZoneOrgFile == null || uZoneOrgFile == null) {
			toggleImageBtn.setEnabled(false);
		} else {
			if (tZoneOrgFile.exists() && uZoneOrgFile.exists()) {
				toggleImageBtn.setEnabled(true);
			} else {
				toggleImageBtn.setEnabled(false);
			}
		}
	}
	
	@Override
	protected void deleteOrgImage() {		
		File tZoneOrgFile = new File(getLeftOrgFile());
		if (tZoneOrgFile != null && tZoneOrgFile.exists()) {
			tZoneOrgFile.delete();
		}
			
		File uZoneOrgFile = new File(getRightOrgFile());
		if (uZoneOrgFile != null && uZoneOrgFile.exists()) {
			uZoneOrgFile.delete();
		}
	}
	
	@Override
	protected void deleteDiagnosisImage() {
		Log.v("ZZ", "call delete DiagnosisImage");
		
		File tZoneFile = new File(getLeftDiagFile());
		if (tZoneFile != null && tZoneFile.exists()) {
			tZoneFile.delete();
		}
			
		File uZoneFile = new File(getRightDiagFile());
		if (uZoneFile != null && uZoneFile.exists()) {
			uZoneFile.delete();
		}
	}
	
	@Override
	public void stopPreview(boolean shot) {
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(getActivity());
		if (CameraData.getInstance().isPreviewVisible() && currentPreview != null) {
			CameraData.getInstance().stopPreview();
			if (isOrgImageShow) {
				showOrgImage(false);
			} else {
				showDiagImage();
			}
			if (currentPreview != null) {
				previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
				previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
				View cameraImage = currentPreview.findViewById(R.id.camera_image);
				cameraImage.setVisibility(View.GONE);
				if (cameraImage instanceof WebView) {
					((WebView)cameraImage).stopLoading();
					((WebView)cameraImage).loadUrl("about:blank");
				}
			}
			
			// A cancel steps back (T to U, U to null); a shot keeps the zone so onShot knows which
			// files to write.
			if (!shot) {
				if (currentPreview == previewU) { // U선택화면에서 취소를 누르면 부위선택상태
					currentPreview = null;
				} else if (currentPreview == previewT) {// T선택화면에서 취소를 누르면 U선택상태
					currentPreview = previewU;
				}
			}
		}
	}
	
	@Override
	protected void showOrgImage() {
		showOrgImage(true);
	}
	
	/**
	 * true loads both originals; false loads only the active zone, and with no zone chosen nothing
	 * is loaded.
	 */
	protected void showOrgImage(boolean bothImage) {
		isOrgImageShow = true;
		if (bothImage) {
			refreshCaptureImage(previewU, getLeftOrgFile());
			refreshCaptureImage(previewT, getRightOrgFile());
		} else {
			String file = null;
			if (currentPreview == previewU) {
				file = getLeftOrgFile();
			} else if (currentPreview == previewT) {
				file = getRightOrgFile();
			}
			if (!TextUtils.isEmpty(file)) {
				refreshCaptureImage(currentPreview, file);
			}
		}
		refreshImageToggleBtn(isDiagnosised());
		refreshTitle();
	}

	@Override
	protected void showDiagImage() {
		isOrgImageShow = false;
		refreshCaptureImage(previewU, getLeftDiagFile());
		refreshCaptureImage(previewT, getRightDiagFile());
		refreshImageToggleBtn(false);
		refreshTitle();
	}
	
	private boolean isExistUOrgImage() {
		File tZoneOrgFile = new File(getLeftOrgFile());
		
		return (tZoneOrgFile != null && tZoneOrgFile.exists());
	}
	
	private boolean isExistTOrgImage() {
		File uZoneOrgFile = new File(getRightOrgFile());
		
		return (uZoneOrgFile != null && uZoneOrgFile.exists());
	}
	
	@Override
	public boolean isDiagnosised() {
		File tZoneOrgFile = new File(getLeftDiagFile());
		if (tZoneOrgFile.exists()) {
			File uZoneOrgFile = new File(getRightDiagFile());
			if (uZoneOrgFile.exists()) {
		        return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected String getResultTitle() {
		return new ResultStringUtil(getActivity()).getResultTitleSebum(SharedData.getInstance().getSebumUResultValue(), SharedData.getInstance().getSebumTResultValue());
	}
	
	private void showSkinTypeLabel() {
		View parent = getView();
		TextView skinTypeLabel = (TextView)parent.findViewById(R.id.skintype_label);
		if (skinTypeLabel != null) {
			skinTypeLabel.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void refreshRatingBar() {
		if (getView() != null) {
			TextView ratingText = getViewSubResultTitle();
			ratingText.setText(getResultTitle());
		}
	}
	
	@Override
	public void refreshProgress(boolean animate, boolean isAvg) {
		com.talvatia.solutionist.artistry.utils.Log.v("PR", "call refreshProgress, this : " + this);
		if (isAvg) {
			AramProgress pb = (AramProgress)getView().findViewById(R.id.tzone_ave);
			pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), animate);
			pb = (AramProgress)getView().findViewById(R.id.uzone_ave);
			pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), animate);
		}
		
		AramProgress pb = (AramProgress)getView().findViewById(R.id.tzone_value);
		pb.setProgress(SharedData.getInstance().getSebumTResultValue(), animate);
		pb = (AramProgress)getView().findViewById(R.id.uzone_value);
		pb.setProgress(SharedData.getInstance().getSebumUResultValue(), animate);
	}
	

	@Override
	protected int getLayout() {
		return R.layout.sebum_fragment;
	}
	
	@Override
	protected void initView(View parent) {
		if (parent != null) {
			initViewPager();
			refreshGuideBg();
			initInstance(parent);
		}
	}
	
	/**
	 * Called from initView and lazily from onPreviewReady and refreshTitle while previewU is null;
	 * each call sets every listener again.
	 */
	private void initInstance(View parent) {
		previewU = parent.findViewById(R.id.uzone_diagnosis_start);
		previewT = parent.findViewById(R.id.tzone_diagnosis_start);
		
		sebumUguideImage = previewU.findViewById(R.id.bg_image_u); 
		sebumTguideImage = previewT.findViewById(R.id.bg_image_t); 
		
		previewU.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				
				stopPreview(false);
			}
		});
		
		previewT.findViewById(R.id.preview_cancel_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				stopPreview(false);
			}
		});
		
		diagnosisBtn = parent.findViewById(R.id.diagnosis_btn);
        diagnosisBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				

				if (isExistUOrgImage() && isExistTOrgImage() && !isDiagnosised()) {
					runDiagnosis();
				}
			}
		});
        
        toggleImageBtn = (TextView)parent.findViewById(R.id.toggle_img_btn);
        toggleImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				
				if (isOrgImageShow) {
					showDiagImage();
				} else {
					showOrgImage(true);
				}
			}
		});
        
        // While a preview is visible, tapping a zone first retargets currentPreview and then
        // shoots, so the picture is saved under the tapped zone.
        previewU.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				
				if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
					if (!CameraData.getInstance().isPingProcessRunning()) {
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) {
							camera.makeCameraPing();
						}
						
						isCameraPreviewRequest = true;
					} else {
						Utils.showDisconnectDialog(getActivity());
					}
					
					return;
				} else if (CameraData.getInstance().isHistoryMode()) { // History가 열린경우 수행 안함
					return;
				} else if (CameraData.getInstance().isPreviewVisible()) {
					currentPreview = previewU;				
					takeShotByKey();
				} else {
					currentPreview = previewU;		
					startPreview();
				}
			}
		});
        
        previewT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isNowWaitingCamResolution()) {
					return;
				}
				
				if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI && ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB) {
					if (!CameraData.getInstance().isPingProcessRunning()) { 
						LiteCamera camera = CameraData.getInstance().getCameraInstance();
						if (camera != null) {
							camera.makeCameraPing();
						}
						
						isCameraPreviewRequest = true;
					} else {
						Utils.showDisconnectDialog(getActivity());
					}
					
					return;
				} else if (CameraData.getInstance().isHistoryMode()) { // History가 열린경우 수행 안함
					return;
				} else if (CameraData.getInstance().isPreviewVisible()) {
					currentPreview = previewT;
					takeShotByKey();
				} else {
					currentPreview = previewT;	
					startPreview();
				}
			}
		});
        
        RatingBar rb = getViewResultStar();
		if (rb != null) {
			rb.setVisibility(View.GONE);
		}
		
		// The label text decides the broadcast: while it reads RemoconOn, a tap sends
		// "REMOTE_CONTROLLER_ON" and switches the label to RemoconOff.
		View remoteOnOff = parent.findViewById(R.id.toggle_remote_controller);
		if (remoteOnOff != null) {
			remoteOnOff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView)v;
					if (tv.getText().toString().equals(getString(R.string.RemoconOn))) {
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
	
	@Override
	protected int getGuideBgId() {
		return (SharedData.getInstance().getUserGender() == "gender_female") ? R.drawable.guide_sebum_t : R.drawable.guide_male_sebum_t;
	}
	
	@Override
	public String getMode() {
		return "MODE_SEBUM";
	}
	
	@Override
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.Sebum);
	}
	
	@Override
	public String getModeName() {
		return "Sebum";
	}
	
	@Override
	public void doResultAnimation() {

	}
	
	@Override
	public int getResultValue() {
		int uValue = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
		if (SharedData.getInstance().getSebumTResultValue() == 0 || SharedData.getInstance().getSebumUResultValue() == 0) {
			uValue = 0;
		} else {
			uValue /= 2;
		}
		
        return uValue;
	}
		
	/**
	 * Returns null; this bundle keeps its images in the four zone paths and runs analysis through
	 * runDiagnosis.
	 */
	@Override
	public ArrayList<String> getOrgFileNames() {
		return null;
	}
	
	@Override
	public ArrayList<String> getDIagFileNames() {
		return null;
	}
	
	@Override
	public String getOrgFileName() {
		return null;
	}

	@Override
	public String getDiagFileName() {
		return null;
	}

	@Override
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) {
		return null;
	}
	
	@Override
	public boolean executeDiagnosisTask(AsyncTask task) {
		return false;
	}

	@Override
	protected int[] getCompareImages() {
		return new int[0];
	}
	
	@Override
	public String get3DFileName() {
		return null;
	}
	
	@Override
	protected int getLED() {
		return 1;
	}
	
	@Override
	protected void clearResultValue() {
		SharedData.getInstance().setSebumUResultValue(0);
		SharedData.getInstance().setSebumTResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0.0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
	}

	@Override
	protected void setResultValue(int value) {
		if (currentPreview == previewU) {
			SharedData.getInstance().setSebumTResultValue(0);
		}	
		
		if (currentPreview == previewT) {
			SharedData.getInstance().setSebumUResultValue(0);
		}
	}
	
	@Override
	protected String getResultStringByStar(int star) {
		return new ResultStringUtil(getActivity()).getResultBodySebum(SharedData.getInstance().getSebumUResultValue(), SharedData.getInstance().getSebumTResultValue());
	}
	
	@Override
	public int getResultIntByStar(int star) {
		int result = 1;
		int value = SharedData.getInstance().getSebumUResultValue() + SharedData.getInstance().getSebumTResultValue();
		int valueDif = Math.abs(SharedData.getInstance().getSebumTResultValue() - SharedData.getInstance().getSebumUResultValue());
		if(value == 0) {
			result = -1;
		}
		else if(value >= 70 && value <= 200) {
			if(valueDif <= 50) {
				result = 0;
			}
		}
		else if(value <= 30 && value >= 0) {
			if(valueDif <= 50) {
				result = 2;
			}
		}
		return result;
	}

	
	@Override
	public String getJSONKeyName() {
		return "Sebum";
	}
	
	@Override
	public int getCurrentModeLevel() {
		return 0;
	}

	@Override
	public void refreshGender() {
		com.talvatia.solutionist.artistry.utils.Log.v("PR", "call refreshProgress, 5");
        refreshProgress(true, true);
        notifyDiagnosis();
		
		refreshGuideBg();
	}

	@Override
	protected void refreshGuideBg() {
		ImageView bgU = (ImageView)getView().findViewById(R.id.bg_image_u);
		ImageView bgT = (ImageView)getView().findViewById(R.id.bg_image_t);
		
		if (SharedData.getInstance().getUserGender() == "gender_female") {
			bgU.setImageResource(R.drawable.guide_sebum_u);
        	bgT.setImageResource(R.drawable.guide_sebum_t);
        } else {
        	bgU.setImageResource(R.drawable.guide_male_sebum_u);
        	bgT.setImageResource(R.drawable.guide_male_sebum_t);
		}
	}
	
	@Override
	protected void refreshResultDescription() {
		Log.e("KK", "refreshResultDescription");
        if (getView() != null) {
               try {
                     TextView descriptionView = getViewSubResultText();
                     
                     int level = getCurrentModeLevel();
                     String result = getResultStringByStar(level);
                     Log.v("KK", "level : " + level + ", result : " + result);
                     String str = result;
                     descriptionView.setText(str);
                     
                     if (SharedData.getInstance().getSebumUResultValue() > 0) {
  
                         descriptionView.setVisibility(View.VISIBLE);
                     } else {

                         descriptionView.setVisibility(View.INVISIBLE);
                     }
             
               } catch (Exception e) {
                     e.printStackTrace();
               }
        }
	}

	@Override
	protected void refreshCaptureImage(View parent, Bitmap bitmap) {
		super.refreshCaptureImage(parent, bitmap);
		
		ImageView bgU = (ImageView)getView().findViewById(R.id.bg_image_u);
		ImageView bgT = (ImageView)getView().findViewById(R.id.bg_image_t);
		
		if (bitmap == null) {
			if (currentPreview == previewU) {
				bgU.setVisibility(View.VISIBLE);
			} 
		
		    if (currentPreview == previewT) {
			    bgT.setVisibility(View.VISIBLE);
			}
		}
	}
}
