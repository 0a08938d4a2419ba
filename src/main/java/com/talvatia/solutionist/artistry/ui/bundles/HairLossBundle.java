/*
 * Runs the hair-loss step of a diagnosis screen. The user captures a front and a temporal photo
 * through an in-place camera preview, then picks a class from 1 to 7 in a selection dialog, plus a
 * pattern type for men. Confirming the dialog stores a result of sub type × 1000 + class score in
 * SharedData under this mode's key, and writes the matching reference drawables as the diagnosis
 * images. setExtras decodes the same value from a saved record, and getSavedJSON writes it back
 * out. The dialog edits the Temp fields; runDiagnosis must copy the committed values into them
 * first, and only onDialogOk copies them back.
 */
package com.talvatia.solutionist.artistry.ui.bundles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talvatia.apm.skin.diagnosis.OnDiagnosisListener;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.activity.ConnectActivity;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.SharedData;
import com.talvatia.solutionist.artistry.ui.algorithm.HairConverter;
import com.talvatia.solutionist.artistry.ui.algorithm.ResultStringUtil;
import com.talvatia.solutionist.artistry.ui.algorithm.SkinDefineData;
import com.talvatia.solutionist.artistry.ui.bundles.lens100.SebumBundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.AramProgress;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairLossBundle extends SebumBundle {

	public HairLossBundle(Activity parent, JSONObject customerInfo) {
		super(parent, customerInfo);
	}

	/**
	 * Created anew by each startPreview and holds the open camera; takeShotByKey does nothing
	 * while this is still null.
	 */
	private Preview mPreview = null;
	/**
	 * Exists only on phones: a black full-size image laid over the 1×1 SurfaceView, which
	 * mPreviewCallback fills with cropped and rotated frames.
	 */
	private ImageView mPreviewCover = null;
	private FrameLayout mFrameLayout = null;
	
	/**
	 * Committed hair-loss class, 1 to 7 when picked in a dialog, 0 when nothing has been chosen;
	 * it indexes mSelectedLatinNumber after subtracting one.
	 */
	private int mSelectedMainType = 0;
	/**
	 * Committed pattern type: 1 to 4 are the male types (tm, to, tu, tc drawable prefixes) and 5
	 * is the single female set (tw); 0 means none.
	 */
	private int mSelectedSubType = 0;
	/**
	 * Working copies edited while a dialog is open; cancelling leaves the committed pair untouched
	 * because only onDialogOk copies these back.
	 */
	private int mSelectedMainTypeTemp = 0;
	private int mSelectedSubTypeTemp = 0;
	/**
	 * Reference images for the currently selected type and class; onDialogOk writes them out as
	 * the front and temporal diagnosis files.
	 */
	private Bitmap mSelectedLeftBitmap = null;
	private Bitmap mSelectedRightBitmap = null;
	/**
	 * Seven numerals, indexed by class minus one, so each caller first makes sure the class is at
	 * least 1.
	 */
	private String[] mSelectedLatinNumber = { "I", "II", "III", "IV", "V", "VI","VII" };
	
	/**
	 * Non-null only while a selection dialog is showing; both show methods do nothing while it is
	 * set, and the dismiss listener clears it again.
	 */
	private Dialog mDialog = null;
	
	private ArrayList<String> mOrgFileNames = new ArrayList<String>();
	private ArrayList<String> mDiagFileNames = new ArrayList<String>();
    /**
     * Selects the female or male dialog, type set and guide backgrounds; resolved in initView and
     * re-resolved by refreshGender.
     */
    private boolean mIsFemale = true;
    
	/**
	 * Camera id passed to Camera.open; the switch buttons advance it and wrap it back to 0.
	 */
	private int mCameraIndex = 0;
	/**
	 * Offsets that centre a 480×640 crop inside the preview frame; surfaceCreated sets them, and
	 * both the frame callback and the shutter callbacks use them.
	 */
	private int mMarginWidth = 0;
	private int mMarginHeight = 0;
	
	/**
	 * Resolves gender before super.initView and refreshBg run, so anything reading isFemail sees
	 * this customer: a "gender" of 1 means female, and missing customer info or an unreadable key
	 * falls back to the stored user gender.
	 */
	protected void initView(View parent) {
		JSONObject obj = getCustomerInfo();
		if(obj == null)
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		else {
			try { mIsFemale = (obj.getInt("gender") == 1); } 
			catch (Exception e) { e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}
		super.initView(parent);
		refreshBg();
		//need not on HairLoss
		View view = getView().findViewById(R.id.progress_ave);
		if(view != null) view.setVisibility(View.GONE);
		view = getView().findViewById(R.id.average_dot_layout);
		if(view != null) view.setVisibility(View.GONE);
		
		// Hides the compare button; later setEnabled calls on it do not change its visibility.
		notUseCompare();
		
		RatingBar rate = (RatingBar) parent.findViewById(R.id.diagnosis_result_star);
		if(rate != null) {
			rate.setVisibility(View.VISIBLE);
		}
		
		// Taps are ignored while Utils reports it is still waiting for the camera resolution.
		getView().findViewById(R.id.diagnosis_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isNowWaitingCamResolution())
					runDiagnosis();
			}
		});
		
		View uZoneSwitching = previewU.findViewById(R.id.preview_camera_switching);
		View tZoneSwitching = previewT.findViewById(R.id.preview_camera_switching);
		
		// Steps to the next camera with wraparound, e.g. with two cameras 0 → 1 → 0.
		// stopPreview(false) first tears down the running preview and steps currentPreview back (T
		// to U, U to null), then onKeyCamera runs against that state.
		uZoneSwitching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCameraIndex++;
				if(mCameraIndex >= Camera.getNumberOfCameras()) {
					mCameraIndex = 0;
				}
				stopPreview(false);
				onKeyCamera();
			}
		});
		
		// Same camera cycling for the temporal zone's switch button.
		tZoneSwitching.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCameraIndex++;
				if(mCameraIndex >= Camera.getNumberOfCameras()) {
					mCameraIndex = 0;
				}
				stopPreview(false);
				onKeyCamera();
			}
		});
	}
	
	/**
	 * Handles the hardware mode key and returns whether it was consumed. With a dialog open or a
	 * preview visible it only clicks and returns true. With the diagnosis button disabled it
	 * returns false. Otherwise it opens the selection dialog only when no result is stored yet,
	 * and returns false when one exists.
	 */
	protected boolean onKeyMode() {
		boolean result = true;
		
		if(getDiagnosisDialog() != null) {
			SoundManager.playClick();
			
		} else if(CameraData.getInstance().isPreviewVisible()) {
			SoundManager.playClick();

		} else if(!getView().findViewById(R.id.diagnosis_btn).isEnabled()) {
			SoundManager.playClick();
			result = false;
			
		} else {
			SoundManager.playClick();
			if(getResultValue() == 0)
				runDiagnosis();
			else result = false;
		}
		
		return result;
	}

	/**
	 * Buckets a star count: 1–2 → 0, 3 → 1, 4–5 → 2, anything else → -1.
	 */
	public int getResultIntByStar(int star) {
			switch(star) {
			case 1: case 2:
				return 0;
			case 3:
				return 1;
			case 4: case 5:
				return 2;
			}
		return -1;
	}
	
	public void onResume() {
		super.onResume();
		Log.v("HD", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		// Outside history mode, analysis is switched on again on every resume.
		if(!CameraData.getInstance().isHistoryMode())
			alwaysUseAnalysis();
	}

	/**
	 * Refreshes every result widget once the entry animation finishes, then restores the image
	 * view and, in history mode, the compare button.
	 */
	public void onAnimationEnd() {
		refreshTitle();
		decodeAnalysisBottomTitle();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, true);
		refreshImageToggleBtn(false);
		refreshDiagnosisBtn();
		doResultAnimation();
		// Shows the original or the diagnosis image as isOrgImageShow selects, but only when an
		// original image file exists.
		if(isOrgImageExist()) {
			if(isOrgImageShow) {
				showOrgImage();
			} else {
				showDiagImage();
			}
		}
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		// The compare button is enabled only in history mode and only when a saved record was
		// loaded by setExtras.
		if(CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if(getExtra() != null) {
				View compareBtn = getView().findViewById(R.id.compare_btn);
				if(compareBtn != null)
					compareBtn.setEnabled(true);
			}
		}
		Log.v("AS", "isOrgImageExist() ; " + isOrgImageExist());
		// History mode shows the diagnosis image whatever the toggle says.
		if(CameraData.getInstance().isHistoryMode()) {
			showDiagImage();
		} else {
			if(isOrgImageExist()) {
				if(isOrgImageShow) {
					showOrgImage();
				} else {
					showDiagImage();
				}
			}
		}
		Log.v("BUNDLE", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode());
		if(CameraData.getInstance().isHistoryMode()) {
			Log.v("BUNDLE", "getExtra : " + getExtra());
			if(getExtra() != null) {
				View compareBtn = getView().findViewById(R.id.compare_btn);
				if(compareBtn != null)
					compareBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Looks for the first saved record whose Name is "HairLoss", restores its values and images,
	 * then returns, so later matches are ignored. Any JSON or file error is printed and skips the
	 * remaining steps.
	 */
	public void setExtras(JSONArray extras) {
		Log.v("ZZ", "call setExtra");
		try {
			for(int loop = 0; loop < extras.length(); loop++) {
				JSONObject item = extras.getJSONObject(loop);
				Log.v("EXTRA", "item : " + item);
				if(item.getString("Name").equals(getJSONKeyName())) {
					setExtra(item);
					setResultValue(item.getInt("Result"));
					if(item.has("ExValue")) {
						setExternResultValue(item.getDouble("ExValue"));
					}
					// Splits the stored result: for a value of 2000 + s, the sub type is 2000 /
					// 1000 = 2 and the class comes from reverting the score s = 2000 % 1000.
					mSelectedMainType = HairConverter.getHairLossClassRevertScore(getResultValue() % 1000);
					mSelectedSubType = getResultValue() / 1000;
					if(item.has("ImagePath")) {
						// Saved files are copied from the record's folder into the working paths
						// that the dialog and the image views read.
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath"),getLeftOrgFile());
					}
					if(item.has("Result_Ext")) {
						// When the record names a diagnosis image that is no longer on disk, it is
						// rebuilt from the reference drawable for the decoded type and class.
						if(!(new File(getParentFromExtra() + "/" + item.getString("Result_Ext")).exists()))
							makeHairLossFrontDiagFile();
						else
							Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext"), getLeftDiagFile());
						Log.v("FFFF", "getParentFromExtra() + / + item.getString(Define.JsonKey.RESULT_EXT) : " + getParentFromExtra() + "/" + item.getString("Result_Ext"));
					}
					
					// Same restore for the temporal image pair, using the "2" keys.
					if(item.has("ImagePath2")) {
						Utils.fileCopy(getParentFromExtra() + "/" + item.getString("ImagePath2"), getRightOrgFile());
					}
					if(item.has("Result_Ext2")) {
						if(!(new File(getParentFromExtra() + "/" + item.getString("Result_Ext2")).exists()))
							makeHairLossTemporalDiagFile();
						else
							Utils.fileCopy(getParentFromExtra() + "/" + item.getString("Result_Ext2"), getRightDiagFile());
					}
					
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the drawable name from the committed values, e.g. sub type 2 and class 3 give
	 * "loss_to_3_front", then writes it as a full-quality PNG to the front diagnosis path.
	 * Failures are printed and the stream is still closed.
	 */
	private void makeHairLossFrontDiagFile() {
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_front", "drawable", getActivity().getPackageName()));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getLeftDiagFile());
			mSelectedLeftBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception ignored) { }
			}
		}
	}
	
	/**
	 * Temporal counterpart of the front rebuild: "loss_<type>_<class>_temporal" is written to the
	 * right diagnosis path.
	 */
	private void makeHairLossTemporalDiagFile() {
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect(mSelectedSubType) + "_" + mSelectedMainType + "_temporal", "drawable", getActivity().getPackageName()));
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getRightDiagFile());
			mSelectedRightBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception ignored) { }
			}
		}
	}
	
	public String getJSONKeyName() {
		return "HairLoss";
	}

	/**
	 * onKeyMode reads this to tell whether a selection dialog is currently open.
	 */
	protected Dialog getDiagnosisDialog() { return mDialog; }

	/**
	 * Returns null when nothing is selected (result 0). Otherwise it returns one record whose keys
	 * are the same ones setExtras reads back, with all four working images moved into saveFolder.
	 * The array is created only after every put succeeds, so an exception also yields null.
	 */
	public JSONArray getSavedJSON(File saveFolder, String diagTitle) {
		JSONArray array = null;
		if(getResultValue() == 0)
			return array;
		
		try {
			JSONObject uzone = new JSONObject();
			uzone.put("DisplayName", getJSONKeyName());
			uzone.put("Name", "HairLoss");
			uzone.put("Result", getResultValue());
			uzone.put("Result_Ext", moveToUserFolder(getLeftDiagFile(), saveFolder, diagTitle));
			uzone.put("ImagePath", moveToUserFolder(getLeftOrgFile(), saveFolder, diagTitle));
			uzone.put("Result_Ext2", moveToUserFolder(getRightDiagFile(), saveFolder, diagTitle));
			uzone.put("ImagePath2", moveToUserFolder(getRightOrgFile(), saveFolder, diagTitle));
			array = new JSONArray();
			array.put(uzone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Seeds the dialog with the committed selection so it opens where the user left off.
	 */
	protected void runDiagnosis() {
		mSelectedMainTypeTemp = mSelectedMainType;
		mSelectedSubTypeTemp = mSelectedSubType;
		if(isFemail())
			showWomanDialog();
		else
			showManDialog();
	}
	
	public String getModeName() { return "HairLoss"; }
	public String getMode() { return "MODE_HAIR_LOSS"; }
	
	/**
	 * Builds the live preview inside the current zone's camera_image frame. Tapping the frame
	 * takes the picture, and the diagnosis button stays disabled until a shot arrives.
	 */
	protected void startPreview() {
		mFrameLayout = (FrameLayout) currentPreview.findViewById(R.id.camera_image);
		mFrameLayout.setVisibility(View.VISIBLE);
		
		diagnosisBtn.setEnabled(isAlwaysAnalysis());
		toggleImageBtn.setEnabled(false);
		
		if(currentPreview != null)
			currentPreview.findViewById(R.id.preview_cancel_button).setVisibility(View.VISIBLE);
		// Hides the guide image of the zone being previewed.
		if(currentPreview == previewU)
			sebumUguideImage.setVisibility(View.INVISIBLE);
		else
			sebumTguideImage.setVisibility(View.INVISIBLE);
		currentPreview.findViewById(R.id.captured_image).setVisibility(View.GONE);
		currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.VISIBLE);

		// The Preview's surface callbacks open and start the camera once the view is attached and
		// its surface exists.
		mPreview = new Preview(getActivity());
		
		// On phones the SurfaceView is shrunk to 1×1 and the black cover is added after it, so the
		// cover sits on top and shows the callback-drawn frames instead of the raw preview.
		if(ConnectActivity.isPhone(getActivity())) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(1, 1);
			mPreview.setLayoutParams(param);
			
			mPreviewCover = new ImageView(getActivity());
			FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mPreviewCover.setLayoutParams(param2);
			mPreviewCover.setBackgroundColor(Color.BLACK);
		}
		
		mFrameLayout.addView(mPreview);
		
		if(ConnectActivity.isPhone(getActivity())) {
			mFrameLayout.addView(mPreviewCover);
		}
		mFrameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After the shutter, the JPEG is mirrored and cropped for the camera index and
				// margins, then handed to onShot. Removing the views destroys the surface, so
				// surfaceDestroyed releases the camera.
				mPreview.mCamera.takePicture(null, null, new Camera.PictureCallback() {
					
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						SoundManager.playShutter();
						data = Utils.getNativeCameraMirror(getActivity(), data, mCameraIndex, mMarginWidth, mMarginHeight);
						onShot(data);
						mFrameLayout.removeAllViews();
						mFrameLayout.setVisibility(View.GONE);
						getView().findViewById(R.id.diagnosis_btn).setEnabled(true);
					}
				});
			}
		});
		refreshTitle();
		
		getView().findViewById(R.id.diagnosis_btn).setEnabled(false);
	}

	/**
	 * Clears this mode's result, external value and selected index in SharedData, and zeroes both
	 * type pairs, so the next dialog starts at type 1, class 1.
	 */
	protected void clearResultValue() {
		setResultValue(0);
		SharedData.getInstance().setExternResultValue(getMode(), 0.0);
		SharedData.getInstance().setSelectedIndex(getMode(), null);
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0;
		mSelectedSubTypeTemp = 0;
	}

	public View createView(LayoutInflater inflater) {
		View view = super.createView(inflater);
		return view;
	}
	/**
	 * Tears the preview down only while one is visible and a zone is current. isShot false means
	 * cancelled: currentPreview steps back (T to U, U to null) so the next capture targets that
	 * zone again, while true keeps it.
	 */
	public void stopPreview(boolean isShot) {
		// The progress timer is stopped even when no preview is visible.
		Utils.stopProgressTimer(getActivity());
		if(CameraData.getInstance().isPreviewVisible() && currentPreview != null) {
			mFrameLayout.removeAllViews();
			mFrameLayout.setVisibility(View.GONE);
			
			if(isOrgImageShow) {
				Log.v("SE", "1");
				showOrgImage(false);
			} else {
				showDiagImage();
			}
			previewU.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
			previewT.findViewById(R.id.preview_cancel_button).setVisibility(View.INVISIBLE);
			View capturedImage = currentPreview.findViewById(R.id.camera_image);
			capturedImage.setVisibility(View.GONE);
			currentPreview.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
			if(!isShot) {
				if(currentPreview == previewU)
					currentPreview = null;
				else if(currentPreview == previewT)
					currentPreview = previewU;
			}
			getView().findViewById(R.id.diagnosis_btn).setEnabled(true);
		}
	}

	/**
	 * Camera preview surface whose holder callbacks drive the camera's lifetime: open in
	 * surfaceCreated, start in surfaceChanged, release in surfaceDestroyed.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
	
	    SurfaceHolder mHolder;
	    Camera mCamera;
	    
	    Preview(Context context) {
	        super(context);
	        
	        // Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
	        mHolder = getHolder();
	        mHolder.addCallback(this);
	        // Push buffers were required for camera previews on older Android; newer versions
	        // ignore this call.
	        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    }
	    
    	@Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens the chosen camera and derives the crop margins. For example, a 1280×720
            // preview gives (1280 − 480) / 2 = 400 and (720 − 640) / 2 = 40, so the crop is the
            // rectangle 400,40 to 880,680. If attaching the display fails, the camera is released
            // and left null.
            mCamera = Camera.open(mCameraIndex);
            try {
               mCamera.setPreviewDisplay(holder);
    		   Camera.Parameters cameraParams = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
    		   mMarginWidth = (cameraParams.getPreviewSize().width - 480) / 2;
    		   mMarginHeight = (cameraParams.getPreviewSize().height - 640) / 2;
            } catch (IOException exception) {
                mCamera.release();
                mCamera = null;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        	Log.v("GG", "destroy?");
        	// The frame callback is cleared before stopping so no frame is delivered to a released
        	// camera.
        	mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    		// Only phones get the frame callback, matching the cover image that startPreview
    		// creates only on phones.
    		if(ConnectActivity.isPhone(getActivity())) {
    			mCamera.setPreviewCallback(mPreviewCallback);
    		}
        	mCamera.startPreview();
        }
        
        /**
         * For each frame, the centred 480×640 region of the YUV data is compressed to JPEG at
         * quality 50 and decoded. It is rotated 270° for a front camera or 90° otherwise, with the
         * extra flag set only for a front camera on a phone, and then shown in the cover. The
         * preview size is re-read from the parameters on every frame.
         */
        private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
			
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				// get image.
				Log.v("FRAME", "data : " + data);
				Utils.setTime(0);
				Camera.Parameters parms = camera.getParameters();
				int width = parms.getPreviewSize().width;
				int height = parms.getPreviewSize().height;
				
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCameraIndex, info);
				boolean reverse = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
				int degrees = reverse ? 270 : 90;
				
				YuvImage yuvimage=new YuvImage(data, parms.getPreviewFormat(), width, height, null);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// crop a 480x640 area centered in the preview frame
				yuvimage.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, baos);
				byte[] byteArray = baos.toByteArray();
				Bitmap bm = Utils.decodeByteArray(byteArray, 0, byteArray.length);
		        
				bm = Utils.rotate(bm, degrees, ConnectActivity.isPhone(getActivity()) && reverse);
				
		        mPreviewCover.setImageBitmap(bm);
		        Utils.setTime(1);
			}
		};
	}

	/**
	 * Key-triggered version of the tap shutter. Unlike the tap handler, it drops the frame layout
	 * reference and refreshes the title instead of enabling the diagnosis button; startPreview
	 * assigns the reference again.
	 */
	protected void takeShotByKey() {
		if(mPreview == null) return;
		mPreview.mCamera.takePicture(null, null, new Camera.PictureCallback() {
			
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				SoundManager.playShutter();
				data = Utils.getNativeCameraMirror(getActivity(), data, mCameraIndex, mMarginWidth, mMarginHeight);
				onShot(data);
				mFrameLayout.removeAllViews();
				mFrameLayout.setVisibility(View.GONE);
				mFrameLayout = null;
				
				refreshTitle();
			}
		});
	}
	
	/**
	 * Shows the committed class as a star rating; getCurrentModeLevel gives 0 when no class is
	 * chosen.
	 */
	public void doResultAnimation() {
		Log.v("HL", "call doResutlAni");
		View parent = getView();
		if(parent != null) {
			RatingBar bar = (RatingBar) parent.findViewById(R.id.diagnosis_result_star);
			if(bar != null) {
				int level = getCurrentModeLevel();
				bar.setRating(level);
			}
		}
	}

	/**
	 * Clears the selection circle from all seven class icons, whose ids are looked up by the names
	 * loss_tw_1_icon to loss_tw_7_icon in both dialog layouts.
	 */
	private void removeAllBackground(View view) {
		for(int loop = 1; loop <= 7; loop++) {
			view.findViewById(
					getActivity().getResources().getIdentifier(
							"loss_tw_" + loop + "_icon", "id", getActivity().getPackageName()))
							.setBackgroundDrawable(null);
		}
	}
	
	/**
	 * Shows the male types as a cycle M, O, U, Complex (sub types 1 to 4), with the current type
	 * in the middle and its neighbours on the left and right; e.g. sub type 1 shows Complex | M |
	 * O. Any other value leaves all three labels empty.
	 */
	private void decodeToLeftRight(View view) {
		String leftType = null;
		String rightType = null;
		String mainType = null;
		
		switch(mSelectedSubTypeTemp) {
		case 1:
			leftType = getString(R.string.HairTypeComplex);
			mainType = getString(R.string.HairTypeM);
			rightType = getString(R.string.HairTypeO);
			break;
		case 2:
			leftType = getString(R.string.HairTypeM);
			mainType = getString(R.string.HairTypeO);
			rightType = getString(R.string.HairTypeU);
			break;
		case 3:
			leftType = getString(R.string.HairTypeO);
			mainType = getString(R.string.HairTypeU);
			rightType = getString(R.string.HairTypeComplex);
			break;
		case 4:
			leftType = getString(R.string.HairTypeU);
			mainType = getString(R.string.HairTypeComplex);
			rightType = getString(R.string.HairTypeM);
			break;
		}
		
		((TextView) view.findViewById(R.id.to_left_text)).setText(leftType);
		((TextView) view.findViewById(R.id.to_right_text)).setText(rightType);
		((TextView) view.findViewById(R.id.selected_type)).setText(mainType);
	}
	
	/**
	 * Opens the male selection dialog unless one is already open; unset temp values default to
	 * type 1, class 1.
	 */
	private void showManDialog() {
		if(mDialog == null) {
			CameraData.getInstance().setIsDialog(true);
			if(mSelectedMainTypeTemp == 0) mSelectedMainTypeTemp = 1;
			if(mSelectedSubTypeTemp == 0) mSelectedSubTypeTemp = 1;
			View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_man, null);
			ImageView frontImage = (ImageView) view.findViewById(R.id.front_image);
			ImageView TemporalImage = (ImageView) view.findViewById(R.id.temporal_image);
			// The sample drawable is decoded only for its size, so both captured photos are scaled
			// to the same thumbnail dimensions; a photo's empty placeholder is hidden only when
			// that photo decodes.
			Bitmap src = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
			Bitmap temp = Utils.decodeFile(getLeftOrgFile());
			Bitmap frontBitmap = null;
			if(temp != null) frontBitmap = Bitmap.createScaledBitmap(temp, src.getWidth(), src.getHeight(), false);
			if(frontBitmap != null) {
				frontImage.setImageBitmap(frontBitmap);
				view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
			}
			temp = Utils.decodeFile(getRightOrgFile());
			Bitmap temporalBitmap = null;
			if(temp != null) temporalBitmap = Bitmap.createScaledBitmap(temp, src.getWidth(), src.getHeight(), false);
			if(temporalBitmap != null) {
				TemporalImage.setImageBitmap(temporalBitmap);
				view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
			}
			
			decodeToLeftRight(view);
			
			((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
			((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
			
			
			// Steps the pattern type back through the cycle (2 → 1, 1 → 4) and resets the class to
			// 1, then redraws the labels, icons and reference images.
			view.findViewById(R.id.to_left).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectedMainTypeTemp = 1;
					switch (mSelectedSubTypeTemp) {
					case 1:
						mSelectedSubTypeTemp = 4;
						break;
					case 2:
						mSelectedSubTypeTemp = 1;
						break;
					case 3:
						mSelectedSubTypeTemp = 2;
						break;
					case 4:
						mSelectedSubTypeTemp = 3;
						break;
					}
					decodeToLeftRight(view);
					setMainTypeButton(view);
				}
			});
			// Steps the pattern type forward (1 → 2, 4 → 1), resets the class to 1 and redraws.
			view.findViewById(R.id.to_right).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectedMainTypeTemp = 1;
					switch (mSelectedSubTypeTemp) {
					case 1:
						mSelectedSubTypeTemp = 2;
						break;
					case 2:
						mSelectedSubTypeTemp = 3;
						break;
					case 3:
						mSelectedSubTypeTemp = 4;
						break;
					case 4:
						mSelectedSubTypeTemp = 1;
						break;
					}
					decodeToLeftRight(view);
					setMainTypeButton(view);
				}
			});
			
			setMainTypeButton(view);
			
			// Phones get a full-screen dialog with the layout's own close and OK buttons; other
			// devices get an AlertDialog with OK and Cancel.
			if(ConnectActivity.isPhone(getActivity())) {
				mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
				mDialog.setContentView(view);
				
				view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onDialogOk();
						mDialog.dismiss();
					}
				});
			} else {
				mDialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.HairLossStatus)
							.setView(view)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onDialogOk();
								}
							})
							.setNegativeButton(R.string.Cancel, null)
							.create();
				// Not cancelable, so only the buttons can close the dialog.
				mDialog.setCancelable(false);
			}
			
			
			// Both dialog variants clear mDialog and the CameraData dialog flag on dismiss,
			// whether through OK, Cancel or close, so the next runDiagnosis can open a new dialog.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
					CameraData.getInstance().setIsDialog(false);
				}
			});
			
			AramDialog.getInstance().showDialog(mDialog);
		}
	}
	
	/**
	 * Loads the front and temporal references for the temp type and class, e.g. sub type 2 and
	 * class 4 give "loss_to_4_front". It swaps all seven icons to that type's set, circles the
	 * selected one, and makes each icon select its own class.
	 */
	private void setMainTypeButton(View view) {
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
		((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
		removeAllBackground(view);

		ImageView imageView = ((ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_1_icon", "id", getActivity().getPackageName())));
		imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
		((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
		for(int loop = 1; loop <= 7; loop++) {
			imageView = ((ImageView) view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + loop + "_icon", "id", getActivity().getPackageName())));
			imageView.setImageResource(getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + loop + "_icon", "drawable", getActivity().getPackageName()));
			if(loop == mSelectedMainTypeTemp) {
				imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
			} else imageView.setBackgroundDrawable(null);
			// A final copy of the loop index, so each click listener captures its own class
			// number.
			final int current = loop; 
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeAllBackground(view);
					v.setBackgroundResource(R.drawable.hair_type_circle_selected);
					mSelectedMainTypeTemp = current;
					((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
					((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
					mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
					mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + getTypeFromSubSelect() + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
					((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
					((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
				}
			});
		}
	}
	
	/**
	 * Maps the temp sub type to its drawable prefix; only the male types 1 to 4 are mapped, so 5
	 * and 0 give null. The male dialog uses this version.
	 */
	protected String getTypeFromSubSelect() {
		String type = null; 
		switch(mSelectedSubTypeTemp) {
		case 1:
			type = "tm";
			break;
		case 2:
			type = "to";
			break;
		case 3:
			type = "tu";
			break;
		case 4:
			type = "tc";
			break;
		}
		
		return type;
	}

	/**
	 * Same mapping for an explicit sub type, also covering 5 → "tw"; the rebuild methods call it
	 * with the committed value restored from history.
	 */
	protected String getTypeFromSubSelect(int subType) {
		String type = null; 
		switch(subType) {
		case 1:
			type = "tm";
			break;
		case 2:
			type = "to";
			break;
		case 3:
			type = "tu";
			break;
		case 4:
			type = "tc";
			break;
		case 5:
			type = "tw";
			break;
		}
		
		return type;
	}
	
	/**
	 * Women have a single type set ("tw") and no pattern carousel, so this updates only the
	 * numeral, the description and the two reference images for the temp class.
	 */
	private void decodeWomanLeftRight(View view) {
		((TextView) view.findViewById(R.id.selected_latin)).setText(mSelectedLatinNumber[mSelectedMainTypeTemp - 1]);
		((TextView) view.findViewById(R.id.selected_type_dec)).setText(getActivity().getResources().getIdentifier("Class" + mSelectedMainTypeTemp + "Desc", "string", getActivity().getPackageName()));
		mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + "tw" + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
		mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + "tw" + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
		((ImageView) view.findViewById(R.id.analysis_front)).setImageBitmap(mSelectedLeftBitmap);
		((ImageView) view.findViewById(R.id.analysis_temporal)).setImageBitmap(mSelectedRightBitmap);
	}
	/**
	 * Opens the female selection dialog unless one is already open. The sub type is forced to 5,
	 * the class defaults to 1, and otherwise it matches the male dialog without the type arrows.
	 */
	private void showWomanDialog() {
		if(mDialog == null) {
			CameraData.getInstance().setIsDialog(true);
			if(mSelectedMainTypeTemp == 0) mSelectedMainTypeTemp = 1;
			mSelectedSubTypeTemp = 5;
			mSelectedLeftBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + "tw" + "_" + mSelectedMainTypeTemp + "_front", "drawable", getActivity().getPackageName()));
			mSelectedRightBitmap = Utils.decodeResource(getActivity().getResources(), getActivity().getResources().getIdentifier("loss_" + "tw" + "_" + mSelectedMainTypeTemp + "_temporal", "drawable", getActivity().getPackageName()));
			View view = getActivity().getLayoutInflater().inflate(R.layout.hair_loss_analysis_dialog_woman, null);
			ImageView frontImage = (ImageView) view.findViewById(R.id.front_image);
			ImageView TemporalImage = (ImageView) view.findViewById(R.id.temporal_image);
			Bitmap src = Utils.decodeResource(getActivity().getResources(), R.drawable.hair_sample_hair_pore_status_dandruff_1);
			Bitmap temp = Utils.decodeFile(getLeftOrgFile());
			Bitmap frontBitmap = null;
			if(temp != null) frontBitmap = Bitmap.createScaledBitmap(temp, src.getWidth(), src.getHeight(), false);
			if(frontBitmap != null) {
				frontImage.setImageBitmap(frontBitmap);
				view.findViewById(R.id.front_empty_view).setVisibility(View.GONE);
			}
			temp = Utils.decodeFile(getRightOrgFile());
			Bitmap temporalBitmap = null;
			if(temp != null) temporalBitmap = Bitmap.createScaledBitmap(temp, src.getWidth(), src.getHeight(), false);
			if(temporalBitmap != null) {
				TemporalImage.setImageBitmap(temporalBitmap);
				view.findViewById(R.id.teporal_empty_view).setVisibility(View.GONE);
			}
			
			decodeWomanLeftRight(view);
			
			// Circles the current class icon and makes each icon select its class and reload the
			// references.
			for(int loop = 1; loop <= 7; loop++) {
				View imageView = view.findViewById(getActivity().getResources().getIdentifier("loss_tw_" + loop + "_icon", "id", getActivity().getPackageName()));
				final int current = loop; 
				if(loop == mSelectedMainTypeTemp) {
					imageView.setBackgroundResource(R.drawable.hair_type_circle_selected);
				} else imageView.setBackgroundDrawable(null);
				
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						removeAllBackground(view);
						v.setBackgroundResource(R.drawable.hair_type_circle_selected);
						mSelectedMainTypeTemp = current;
						decodeWomanLeftRight(view);
					}
				});
			}
			
			if(ConnectActivity.isPhone(getActivity())) {
				mDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar);
				mDialog.setContentView(view);
				
				view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
				view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onDialogOk();
						mDialog.dismiss();
					}
				});
			} else {
				mDialog = new AlertDialog.Builder(getActivity())
							.setTitle(R.string.HairLossStatus)
							.setView(view)
							.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onDialogOk();
								}
							})
							.setNegativeButton(R.string.Cancel, null)
							.create();
				mDialog.setCancelable(false);
			}
			
			
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
					CameraData.getInstance().setIsDialog(false);
				}
			});
			
			AramDialog.getInstance().showDialog(mDialog);
		}
	}
	
	/**
	 * Commits the temp selection and encodes it, e.g. a woman at class 3 stores 5000 + the class-3
	 * score. setExtras and the % 1000 readers can split this only while the score stays within 0
	 * to 999.
	 */
	private void onDialogOk() {
		mSelectedMainType = mSelectedMainTypeTemp;
		mSelectedSubType = mSelectedSubTypeTemp;
		int score = HairConverter.getHairLossClassScore(mSelectedMainType);
		// sub type is kept in the thousands, the class score below
		setResultValue(mSelectedSubType * 1000 + score);

		// Saves the two reference images that were last shown as the diagnosis files. A write
		// failure is printed and skips the rest of the writing, but the UI refresh and
		// notifyDiagnosis below still run.
		try {
			FileOutputStream fos = new FileOutputStream(getLeftDiagFile());
			try {
				mSelectedLeftBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			
			FileOutputStream fos2 = new FileOutputStream(getRightDiagFile());
			try {
				mSelectedRightBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos2);
				fos2.flush();
			} finally {
				fos2.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}		

		doResultAnimation();
		showDiagImage();
		refreshRatingBar();
		refreshResultDescription();
		refreshProgress(true, false);
		refreshDiagnosisBtn();
		refreshTitle();
		
		View compareBtn = getView().findViewById(R.id.compare_btn);
		if(compareBtn != null)
			compareBtn.setEnabled(true);
		
		notifyDiagnosis();
	}

	/**
	 * True once a class has been committed; the history branch of refreshTitle uses this to choose
	 * between dated titles and "None".
	 */
	protected boolean hasExtra() {
		return mSelectedMainType != 0;
	}

	/**
	 * Builds the zone titles, first building the view if previewU is not set yet. A visible
	 * preview marks its own zone as previewing. History mode uses the date's first space-separated
	 * token with Taken or Diagnosis. No result shows the measure-point prompt while that zone's
	 * guide is visible; otherwise both titles show Complete.
	 */
	public void refreshTitle() {
		if(previewU == null)
			initView(getView());
		View parent = getView();
		TextView uTitle = (TextView) parent.findViewById(R.id.uzone_guide);
		TextView tTitle = (TextView) parent.findViewById(R.id.tzone_guide);
		if(CameraData.getInstance().isPreviewVisible()) {
			if(currentPreview == previewU)
				uTitle.setText(R.string.Previewing);
			else
				tTitle.setText(R.string.Previewing);
		} else {
			int value = getResultValue();
			// Only the score part counts here, so a value like 5000 (sub type 5 with score 0) is
			// treated as no result.
			value = value % 1000;
			Log.v("ANA", "CameraData.getInstance().isHistoryMode() : " + CameraData.getInstance().isHistoryMode() + ", hasExtra() : " + hasExtra());
			if(CameraData.getInstance().isHistoryMode()) {
				if(hasExtra()) {
					String diagnosis = "";
					if(!TextUtils.isEmpty(mDiagnosisDate))
						diagnosis = mDiagnosisDate.split(" ")[0];
					if(isOrgImageShow) {
						uTitle.setText(diagnosis + " " + getString(R.string.TakenImage));
						tTitle.setText(diagnosis + " " + getString(R.string.TakenImage));
					} else {
						uTitle.setText(diagnosis + " " + getString(R.string.DiagnosisImage));
						tTitle.setText(diagnosis + " " + getString(R.string.DiagnosisImage));
					}
				} else {
					uTitle.setText(R.string.None);
					tTitle.setText(R.string.None);
				}
			} else if(value == 0) {
				if(sebumUguideImage.getVisibility() == View.VISIBLE)
					uTitle.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
				else if(isOrgImageShow)
					uTitle.setText(R.string.TakenImage);
				else
					uTitle.setText(R.string.DiagnosisImage);
				if(sebumTguideImage.getVisibility() == View.VISIBLE)
					tTitle.setText(getDiagnosisModeName(getActivity()) + " " + getString(R.string.MeasurePoint));
				else if(isOrgImageShow)
					tTitle.setText(R.string.TakenImage);
				else
					tTitle.setText(R.string.DiagnosisImage);
			} else {
				uTitle.setText(R.string.Complete);
				tTitle.setText(R.string.Complete);
			}
		}
	}
	
	protected int getLayout() { return R.layout.hair_loss_fragment_webview; }
	protected int getGuideBgId() { return R.drawable.guide_hair_female; }
	/**
	 * Stops any preview, then returns early when the customer's gender still matches mIsFemale.
	 * Otherwise it re-resolves the gender and wipes the selection and diagnosis images, because
	 * the male and female type sets differ. With no customer info there is no early return, so the
	 * reset always happens.
	 */
	public void refreshGender() {
		stopPreview(false);
		
		JSONObject obj = getCustomerInfo();
		if(obj != null) {
			try {
				int gender = obj.getInt("gender");
				if(mIsFemale) {
					if(gender == 1)
						return;
				} else {
					if(gender != 1)
						return;
				}
			} catch (Exception e) { e.printStackTrace(); }
		}

		// Same gender resolution and fallback as initView.
		if(obj == null)
			mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
		else {
			try { mIsFemale = (obj.getInt("gender") == 1); } 
			catch (Exception e) { e.printStackTrace();
				mIsFemale = "gender_female".equals(SharedData.getInstance().getUserGender());
			}
		}

		Log.v("ZZ", "call from refreshGender");
		deleteDiagnosisImage();
		setResultValue(0);
		mSelectedLeftBitmap = null;
		mSelectedRightBitmap = null;
		mSelectedMainType = 0;
		mSelectedMainTypeTemp = 0;
		mSelectedSubType = 0;
		mSelectedSubTypeTemp = 0;

		showOrgImage(true);
		refreshTitle();
		refreshRatingBar();
		refreshResultDescription();
		initProgress();
		refreshDiagnosisBtn();
		refreshImageToggleBtn(false);
		notifyDiagnosis();
		
		refreshBg();
	}
	
	/**
	 * Picks the gender-specific guide backgrounds for the front and temporal zones.
	 */
	protected void refreshBg() {
		View uZone = getView().findViewById(R.id.uzone_diagnosis_start);
		View tZone = getView().findViewById(R.id.tzone_diagnosis_start);
		((ImageView) uZone.findViewById(R.id.bg_image)).setImageResource(isFemail() ? R.drawable.guide_hair_loss_front_female : R.drawable.guide_hair_loss_front_male);
		((ImageView) tZone.findViewById(R.id.bg_image)).setImageResource(isFemail() ? R.drawable.guide_hair_loss_temporal_female : R.drawable.guide_hair_loss_temporal_male);
	}
	
	protected boolean isFemail() {
		return mIsFemale;
	}
	
	/**
	 * The result lives in SharedData under "MODE_HAIR_LOSS", so every reader and writer here goes
	 * through that key.
	 */
	public int getResultValue() { return SharedData.getInstance().getResultValue(getMode()); }
	protected void setResultValue(int result) { SharedData.getInstance().setResultValue(getMode(), result); }
	protected void notUseCompare() {
		View compareBtn = getView().findViewById(R.id.compare_btn);
		if(compareBtn != null)
			compareBtn.setVisibility(View.GONE);
	}
	/**
	 * Resets the value bar to 0 with an empty label.
	 */
	protected void initProgress() {
		View parent = getView();
		if(parent != null) {
			AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_value);
			pb.setProgress(0, "", true);
		}
	}
	/**
	 * Runs only once a class is committed. The bar shows the score part of the result, labelled
	 * "Class N" with N reverted from that score; a reverted 0 leaves the label empty.
	 */
	public void refreshProgress(boolean useAnimation, boolean refreshAve) {
		if(mSelectedMainType != 0) {
			if(refreshAve) {
				AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_ave);
				pb.setProgress(SkinDefineData.getStandardValue(getMode(), SharedData.getInstance().getAgeValue(), SharedData.getInstance().getSkinTypeValue(getActivity())), useAnimation);
			}
				
			AramProgress pb = (AramProgress) getView().findViewById(R.id.progress_value);
			int result = getResultValue();
			result = result % 1000;
			int value = HairConverter.getHairLossClassRevertScore(result);
			String text = "";
			if(value != 0) {
				text = getString(R.string.Class) + " " + value;
			}
			pb.setProgress(result, text, useAnimation);
		}
	}
	public ArrayList<String> getOrgFileNames() {
		return mOrgFileNames;
	}
	public ArrayList<String> getDIagFileNames() {
		return mDiagFileNames;
	}
	public String getOrgFileName() { return Define.getOrgFile(getModeName()); }
	public String getDiagFileName() { return Define.getDiagFile(getModeName()); }
	public String getDiagnosisModeName(Context context) {
		return context.getString(R.string.HairLossStatus);
	}
	public AsyncTask getDiagnosisTask(OnDiagnosisListener listener) { return null; }
	public boolean executeDiagnosisTask(AsyncTask task) { return true; }
	protected int[] getCompareImages() { return new int[] { }; }
	/**
	 * Converts the committed class to a level by its zero-based index (class 1 → index 0), or 0
	 * when nothing is chosen.
	 */
	public int getCurrentModeLevel() {
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
			return (mSelectedMainType > 0) ? HairConverter.getLevelHairLoss(mSelectedMainType - 1) : 0;
	}

	public String getLenseType() {
		return null;
	}

	/**
	 * Star counts 1 to 5 pick the matching level text; any other count gets the default text.
	 */
	protected String getResultStringByStar(int startCount) {
		Log.v("XX", "startCount : " + startCount);
			switch(startCount) {
			case 1: return getString(R.string.HairLossLevel1);
			case 2: return getString(R.string.HairLossLevel2);
			case 3: return getString(R.string.HairLossLevel3);
			case 4: return getString(R.string.HairLossLevel4);
			case 5: return getString(R.string.HairLossLevel5);
			}
			return getString(R.string.HairLossDefault);
	}
	
	/**
	 * A stored result of 0 asks for the no-result title (-1); otherwise the title comes from the
	 * committed class.
	 */
	protected String getResultTitle() {
		ResultStringUtil util = new ResultStringUtil(getActivity());
		HairConverter converter = new HairConverter();
		converter.setMode(getMode());
		
		int value = getResultValue();
		String text;
		if(value == 0)
			text = util.getResultTitleHairLoss(-1);
		else
			text = util.getResultTitleHairLoss(mSelectedMainType);
		Log.v("HL", "value : " + value + ", text : " + text);
		return text;
	}

	/**
	 * Fills the result subtitle and the line "type | Class numeral (description)", e.g. a man at
	 * sub type 2 and class 3 gets the O label, numeral III and the Class3Desc text. Women always
	 * get the woman label.
	 */
	protected void refreshRatingBar() {
		TextView title = (TextView) getView().findViewById(R.id.diagnosis_result_sub_title);
		title.setText(getResultTitle());
		
		int value = getResultValue();
		value = value % 1000;
		TextView view = (TextView) getView().findViewById(R.id.diagnosis_result_sub_result);
		// A zero result or a zero main type hides the class; otherwise mSelectedMainType is 1–7,
		// because it indexes the 7 Roman numerals and names the ClassNDesc string.
		if(value == 0 || mSelectedMainType == 0) {
			view.setText("");
		} else if(view != null) {
			String type = getString(getActivity().getResources().getIdentifier("Class" + mSelectedMainType + "Desc", "string", getActivity().getPackageName()));
			String text = (isFemail()) ? getString(R.string.HairTypeWoman) : getTypeBySubSelect();
			text += " | ";
			text += getString(R.string.Class) + " " + mSelectedLatinNumber[mSelectedMainType - 1] + " " + "(" + type + ")";
			view.setText(text);
		}
	}

	/**
	 * Label for the committed sub type; unmatched values return null.
	 */
	private String getTypeBySubSelect() {
		String type = null; 
		switch(mSelectedSubType) {
		case 1:
			type = getString(R.string.HairTypeM);
			break;
			
		case 2: 
			type = getString(R.string.HairTypeO);
			break; 
		case 3:
			type = getString(R.string.HairTypeU);
			break; 
		case 4:
			type = getString(R.string.HairTypeComplex);
			break;
		case 5:
			type = getString(R.string.HairTypeWoman);
			break;	
		}
		return type;
	}
	
	/**
	 * Working paths for the front (left) and temporal (right) images; getSavedJSON moves them out,
	 * and setExtras copies saved files back into them.
	 */
	protected String getLeftOrgFile() { return Define.getOrgFile("HairLoss_front"); }
	protected String getRightOrgFile() { return Define.getOrgFile("HairLoss_temporal"); }
	protected String getLeftDiagFile() { return Define.getDiagFile("HairLoss_front"); }
	protected String getRightDiagFile() { return Define.getDiagFile("HairLoss_temporal"); }
}
