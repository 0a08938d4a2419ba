/*
 * Runs a capture screen that takes photos from an external camera, or from the phone's own camera
 * for the hair-loss item, and places them in a one-, two- or four-slot layout where the user can
 * draw over them and save a combined JPEG. A slot tap or the camera key calls startPreview, which
 * picks the target slot (mJpegLayout) and the replace position (mIndex). onPreviewReady then locks
 * the controls. The shot comes back through onShot, either from the CameraListener registered in
 * setListener or from a device-camera PictureCallback. onShot writes the file, records its path in
 * mTakenFiles and calls initView, which redraws the slots from that list. stopPreview undoes the
 * locking. onWindowFocusChanged must first build mViewModesCover and the mode views, since most
 * handlers read its child 0 to learn the current mode.
 */
package com.talvatia.solutionist.artistry.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.paint.PaintLayout;
import com.talvatia.solutionist.artistry.R;
import com.talvatia.solutionist.artistry.base.ACamera;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.ui.CameraData;
import com.talvatia.solutionist.artistry.ui.CameraListener;
import com.talvatia.solutionist.artistry.ui.Define;
import com.talvatia.solutionist.artistry.ui.KeyListener;
import com.talvatia.solutionist.artistry.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry.utils.AramDialog;
import com.talvatia.solutionist.artistry.utils.LitePreference;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.MjpegView;
import com.talvatia.solutionist.artistry.utils.SoundManager;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ViewActivity extends ConnectActivity implements View.OnClickListener {
	/**
	 * SurfaceView that owns a device Camera for the hair-loss preview. The camera is opened when
	 * the surface appears and released when it goes away. On phones each preview frame is cropped,
	 * rotated and pushed into mPreviewCover, because the surface itself is only 1x1 there.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		SurfaceHolder mHolder;
		Camera mCamera;
		Bitmap mBitmap = null;
		
		int mPreviewFormat = 0;
		int mWidth = 0;
		int mHeight = 0;

		Preview(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
			// Camera preview surfaces needed the push-buffer type on older platform levels; later
			// levels ignore this call and set the type themselves.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// Allocated per Preview and recycled in surfaceDestroyed.
			mBitmap = Bitmap.createBitmap(640,480, Bitmap.Config.RGB_565);
		}
		
		public Camera getCamera() {
			return mCamera;
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// The Surface has been created, acquire the camera and tell it where
			// to draw.
			mCamera = Camera.open(mCameraIndex);
			try {
				mCamera.setPreviewDisplay(holder);
				// The margins centre a 480-wide, 640-tall crop window in the preview frame. For a
				// 1280x720 preview, mMarginWidth = (1280-480)/2 = 400 and mMarginHeight =
				// (720-640)/2 = 40. onPreviewFrame and Utils.getNativeCameraMirror both use these
				// outer fields.
				Camera.Parameters params = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
				mMarginWidth = (params.getPreviewSize().width - 480) / 2;
				mMarginHeight = (params.getPreviewSize().height - 640)/ 2;
				
				
			} catch (IOException e) {
				// If the preview display cannot be attached, the camera is released at once rather
				// than kept open without a surface.
				mCamera.release();
				mCamera = null;
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so stop the preview
			// and release the camera.
			Log.v("GG", "destroy?");
			// Clearing the callback before stopPreview and release keeps a late frame from
			// reaching onPreviewFrame after the camera is gone.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			try {
				// Wrapped in try because mBitmap may already be null. Recycling null throws, and
				// the empty catch swallows that.
				mBitmap.recycle();
				mBitmap = null;
			} catch (Exception e) {
				
			}
			
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			// Only phones get per-frame callbacks, because only there is the SurfaceView shrunk to
			// 1x1 and covered by mPreviewCover, which shows the converted frames. Tablets see the
			// SurfaceView directly.
			if(ConnectActivity.isPhone(getActivity())) {
				mCamera.setPreviewCallback(mPreviewCallback);
			}
			
			
			mCamera.startPreview();
		}
		
		/**
		 * Preview callbacks run on the looper of the thread that called Camera.open. Here that is
		 * the UI thread, through surfaceCreated, so mPreviewCover can be set directly inside the
		 * callback.
		 */
		private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(final byte[] data, final Camera camera) {
				Log.v("FRAME", "data : " + data);
				Utils.setTime(0);
				Camera.Parameters parameters = camera.getParameters();
				int width = parameters.getPreviewSize().width;
				int height = parameters.getPreviewSize().height;

				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(mCameraIndex, info);
				boolean isMirror = false;
				// Front-facing cameras are treated as mirrored and turned 270 degrees; others are
				// turned 90. This brings the portrait 480x640 crop to a 640x480 landscape bitmap.
				if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isMirror = true;
				}

				int rotation = isMirror ? 270 : 90;
				YuvImage yuvimage=new YuvImage(
						data,
						parameters.getPreviewFormat(),
						width,
						height,
						null);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				
				// Only the margin-centred crop is compressed, at quality 50. It is then decoded
				// back into a Bitmap so Utils.rotate can turn it and, on phones, mirror it.
				yuvimage.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + 480, mMarginHeight + 640), 50, baos);  
				
				byte[] rawImage = baos.toByteArray(); 
				
				final Bitmap bitmap = Utils.rotate(Utils.decodeByteArray(rawImage, 0, rawImage.length), rotation, isPhone(getActivity()) && isMirror);
				mPreviewCover.setImageBitmap(bitmap);
				
				
				Utils.setTime(1);
			}
		};
	}
	
	/**
	 * Index of the device camera used by Preview. The switching button advances it and wraps it
	 * back to 0 at Camera.getNumberOfCameras().
	 */
	private int mCameraIndex = 0;
	private static final String TAG = "TEST";
	/**
	 * File paths of saved shots, in shot order. A retake replaces its entry in place. initView and
	 * getCurrentMjpegView derive slot contents and the next target slot from the list's size and
	 * tail.
	 */
	private ArrayList<String> mTakenFiles = new ArrayList<String>();
	/**
	 * Set when a shot is asked for while disconnected and a ping has been sent. The WIFI branch of
	 * onConnection reads it, starts the preview and clears it.
	 */
	private boolean isCameraPreviewRequest = false;
	/**
	 * True from startPreview until onPreviewReady or stopPreview. While it is set the key listener
	 * ignores every key, so a second request cannot start during the wait.
	 */
	private boolean isPreviewReqBlock = false;
	/**
	 * String resource ids of the measurement items for the running type. The LED button shows one
	 * of them, and the up/down keys cycle through them in this list's order.
	 */
	protected ArrayList<Integer> mRunningItems = new ArrayList<Integer>();
	/**
	 * Crop offsets written by Preview.surfaceCreated. They are passed with every device-camera
	 * picture to Utils.getNativeCameraMirror.
	 */
	protected int mMarginWidth = 0;
	protected int mMarginHeight = 0;
	protected void setIsCameraPreviewRequest(boolean isCameraPreviewRequest) {
		this.isCameraPreviewRequest = isCameraPreviewRequest;
	}
	private int mViewModeCoverHeight = 0;

	/**
	 * Updated only by mPenModeChangedListener; isEnableKey and MyOnLongClickListener read it to
	 * block input while drawing.
	 */
	private boolean mIsPenMode = false;
	
	protected boolean isPenMode() {
		return mIsPenMode;
	}

	/**
	 * Handed to PaintLayout.initView in initView. Entering pen mode disables the mode buttons and
	 * highlights the pen button; leaving it restores both.
	 */
	private PaintLayout.PenModeChangedListener mPenModeChangedListener = new PaintLayout.PenModeChangedListener() {
		
		@Override
		public void onPenModeChanged(boolean penMode) {
			mIsPenMode = penMode;
			if(penMode) {
				//펜모드 일때는 다 클릭이 되지 않도록 해야한다.
				int[] ids = new int[] {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
				for(int id : ids) {
					View btn_viewer = ViewActivity.this.findViewById(id);
					if(btn_viewer != null) {
						btn_viewer.setEnabled(false);
					}
				}
				
				//펜모드 버튼을 선택중으로 처리한다.
				ImageView btn = (ImageView) findViewById(R.id.btn_penmode);
				// Running type 0 uses the skin highlight colour; every other type uses the hair
				// colour.
				btn.setBackgroundColor(getRunningType(ViewActivity.this) == 0 ? ViewActivity.this.getResources().getColor(R.color.color_skin_selected) : ViewActivity.this.getResources().getColor(R.color.color_hair_selected));

			} else {
				//다시 다 클릭 가능하게 위의 작업을 리버스한다 
				int[] ids = new int[] {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
				for(int id : ids) {
					View btn_viewer = ViewActivity.this.findViewById(id);
					if(btn_viewer != null) {
						btn_viewer.setEnabled(true);
					}
				}

				//펜모드 버튼을 미선택중으로 처리한다.
				ImageView btn = (ImageView) findViewById(R.id.btn_penmode);
				btn.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
	};
	/**
	 * create init 또는 setListener 를 호출하지 않을것이면 false
	 */
	protected boolean isSetListener() {
		// Returning false skips emptying the temp folder and registering the key listener in
		// onCreate, setListener in onResume, and removing the key listener in onDestroy.
		return true;
	}
	
	/**
	 * Inflated once in onWindowFocusChanged. mViewModesCover holds exactly one of them as child 0,
	 * and methods compare that child against these fields to find the current mode. mView4 is only
	 * created on non-phone devices.
	 */
	private View mView1 = null;
	private View mView2 = null;
	private View mView4 = null;
	private RelativeLayout mViewModesCover = null;
	/**
	 * Created lazily in getKeyListener and cached, so setKeyListener(false) removes the same
	 * instance that setKeyListener(true) registered.
	 */
	protected KeyListener mKeyListener = null;
	private static final int RESULT_FOR_ZOOM = 0;
	/**
	 * Position in mTakenFiles of the shot being retaken, or -1 for a new shot (indexOf(null)
	 * yields -1). onShot uses it to choose between append and replace.
	 */
	private int mIndex = 0;
	/**
	 * Slot layout chosen by getCurrentMjpegView in startPreview. The preview image, the cancel
	 * button, the native camera frame and the switching button are all looked up inside it until
	 * the next startPreview.
	 */
	private RelativeLayout mJpegLayout = null;
	
	/**
	 * Created anew for each hair-loss preview in startPreview. Its camera is reached through
	 * getCamera when a shot is taken.
	 */
	private Preview mPreview = null;
	private ImageView mPreviewCover = null;
	
	/**
	 * Id of the ImageView in each slot whose tag holds the file path of that slot's shot. An empty
	 * tag marks an empty slot for getCurrentMjpegView, the slot-tap check and the long-press menu.
	 */
	protected int getShotResId() {
		return R.id.shot_image;
	}
	protected Preview getPreview() {
		return mPreview;
	}
	
	@Override
	public void onClick(View v) {
		com.talvatia.solutionist.artistry.utils.Log.e(TAG, "onClick:" + v.getId());
		switch(v.getId()) {
		case R.id.preview_cancel_button:
			stopPreview(false);
			break;
		// Lists the names of mRunningItems and writes the chosen one into the LED button. That
		// button text is the only record of the selected item: getLED, isHairLoss, getOrgFileName
		// and the key listener all read it back.
		case R.id.btn_viewer_led:
			final String[] items = new String[mRunningItems.size()];
			for(int loop = 0; loop < mRunningItems.size(); loop++) {
				items[loop] = getString(mRunningItems.get(loop).intValue());
			}
			AramDialog.getInstance().showDialog(new AlertDialog.Builder(this)
			.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
					Adapter adapter = ((AlertDialog)dialog).getListView()
							.getAdapter();
					String item = (String) adapter.getItem(which); 
					
					tv.setText(item);
					
				}
			}).create());
			break;
		case R.id.save:
			// The canvas is sized to the current mode: 640x480 for one slot, createView2Bitmap for
			// two, 1280x960 for four. Each slot's file is drawn as a 640x480 tile, then the
			// drawing is scaled to the canvas and laid on top. The result goes to the Snapshot
			// folder as a JPEG at quality 100.
			PaintLayout layout = (PaintLayout)findViewById(R.id.paint_layout);
			Bitmap bm = layout.getCaptureBitmap();
			if(bm != null) {
				View current = mViewModesCover.getChildAt(0);
				Bitmap cover = null;
				Canvas c = null;
				if(current == mView1) {
					String fileName = (String)mView1.findViewById(getShotResId()).getTag();
					cover = Bitmap.createBitmap(640,480, Bitmap.Config.RGB_565);
					c = new Canvas(cover);
					saveView1(c, fileName);
				} else if(current == mView2) {
					String fileName1 = (String)mView2.findViewById(R.id.view_2_1).findViewById(getShotResId()).getTag();
					String fileName2 = (String)mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();

					cover = createView2Bitmap();
					c = new Canvas(cover);
					saveView2(c, fileName1, fileName2);
				} else if(current == mView4) {
					String tag1 = (String) ((View)mView4.findViewById(R.id.view_4_1)).findViewById(getShotResId()).getTag();
					String tag2 = (String) ((View)mView4.findViewById(R.id.view_4_2)).findViewById(getShotResId()).getTag();
					String tag3 = (String) ((View)mView4.findViewById(R.id.view_4_3)).findViewById(getShotResId()).getTag();
					String tag4 = (String) ((View)mView4.findViewById(R.id.view_4_4)).findViewById(getShotResId()).getTag();

					// Four tiles in a 2x2 grid need twice the width and height of one tile:
					// 1280x960.
					cover = Bitmap.createBitmap(640 * 2,480 * 2, Bitmap.Config.RGB_565);
					c = new Canvas(cover);	
					saveView4(c, tag1, tag2, tag3, tag4);
				}
				
				// Stretches the drawing to the composite size, for example to 1280x960 in
				// four-slot mode, so strokes line up with the tiles beneath them.
				bm = Bitmap.createScaledBitmap(bm, c.getWidth(), c.getHeight(), false);
				
				// Drawn after the tiles so the strokes sit above the photos.
				drawToCanvasIfNotNull(c, bm, 0, 0);
				try {
				    File f = getViewParentFolder(true);
				    String fileName = getCaptureDefaultFileName();
				    File result = new File(f, fileName); 
				    FileOutputStream fos = new FileOutputStream(result);
				    try {
				        cover.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				        fos.flush();
				    } finally {
				        fos.close();
				    }
				    cover.recycle();
				    
				    // Registers the new file with the media store so gallery apps can list it. The
				    // notification then offers to open it.
				    MediaScannerConnection.scanFile(this, new String[] { result.getPath() }, new String[] { "image/jpeg"}, null);
				    
				    String m = result.toString() + " " + getString(R.string.SaveComplete);
				    setNotification(m, result.toString());
				    
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.view_1:
		case R.id.view_2_1:
		case R.id.view_2_2:
		case R.id.view_4_1:
		case R.id.view_4_2:
		case R.id.view_4_3:
		case R.id.view_4_4:
			// Slot taps are dropped while the camera resolution change is pending, as are all
			// touches through dispatchTouchEvent.
			if(Utils.isNowWaitingCamResolution())
				return;
			
			// When connected, a visible preview means this tap takes the shot. The hair-loss item
			// uses the device camera; other items ask the external camera, whose image returns
			// through CameraListener.onShot. With no preview, only an empty slot starts one;
			// filled slots are retaken through the long-press menu.
			if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
				String fileName = (String)((View)findViewById(v.getId())).findViewById(getShotResId()).getTag();
				if(CameraData.getInstance().isPreviewVisible()) {				
					final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
					final String led = tv.getText().toString();
					
					if(isHairLoss(led)) {
						mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
							@Override
							public void onPictureTaken(byte[] data, Camera camera) {
								// The device-camera JPEG is cropped and mirrored with the same
								// margins and camera index the live preview used, before onShot
								// stores it.
								byte[] rawImage = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
								onShot(rawImage);
							}
							
						});
					} else {
						LiteCamera camera = CameraData.getInstance().getCameraInstance();	
						camera.takeShot(true);
					}
				} else {
					if(TextUtils.isEmpty(fileName)) {
						startPreview(null);
					}
				}
			} else {
				//아직 핑이 떠있네
				if(CameraData.getInstance().isPingProcessRunning()) {
					Utils.showDisconnectDialog(this);
				} else {
					// Pings the camera and leaves isCameraPreviewRequest set, so the WIFI
					// connection callback opens the preview on its own.
					LiteCamera camera = CameraData.getInstance().getCameraInstance();	
					if(camera != null) camera.makeCameraPing();
					isCameraPreviewRequest = true;
				}
			}
			break;
		}
	}
	
	/**
	 * Two 640x480 tiles side by side, 1280x480. saveView2 draws them at tile columns 0 and 1.
	 */
	protected Bitmap createView2Bitmap() {
		Bitmap cover = Bitmap.createBitmap(640 * 2,480 * 1, Bitmap.Config.RGB_565);
		return cover;
	}
	
	protected void saveView1(Canvas c, String fileName) {
		// A null decode still produces a tile, because drawToCanvasIfNotNull falls back to the
		// default image.
		drawToCanvasIfNotNull(c, Utils.decodeFile(fileName),0,0);
	}
	
	/**
	 * Tile coordinates are multiplied by 640 and 480 in drawToCanvasIfNotNull. Slot 2 lands at x =
	 * 640, y = 0.
	 */
	protected void saveView2(Canvas c, String fileName1, String fileName2) {
		drawToCanvasIfNotNull(c, Utils.decodeFile(fileName1),0,0);
		drawToCanvasIfNotNull(c, Utils.decodeFile(fileName2),1,0);
	}
	
	/**
	 * Slots fill a 2x2 grid in reading order. The third tag at (0,1) is drawn at x = 0, y = 480.
	 */
	protected void saveView4(Canvas c, String tag1, String tag2, String tag3, String tag4) {
		drawToCanvasIfNotNull(c, Utils.decodeFile(tag1),0,0);
		drawToCanvasIfNotNull(c, Utils.decodeFile(tag2),1,0);
		drawToCanvasIfNotNull(c, Utils.decodeFile(tag3),0,1);
		drawToCanvasIfNotNull(c, Utils.decodeFile(tag4),1,1);
	}
	
	/**
	 * Builds the snapshot name: a prefix for running type 0, 1 or 2, the slot count of the current
	 * mode, "_", and a timestamp in yyyyMMdd_HHmmss. Type 1 in two-slot mode yields
	 * "HAIRVIEW_II_Split2_" followed by the timestamp. Other running types get no prefix.
	 */
	private String getCaptureDefaultFileName() {
		View current = mViewModesCover.getChildAt(0);
		StringBuilder sb = new StringBuilder();
    	switch(getRunningType(ViewActivity.this)) {
	        case 0:
	        	sb.append("SKINVIEW_Split");
	        	break;
	        case 1:
	        	sb.append("HAIRVIEW_II_Split");
	        	break;
	        case 2:
	        	sb.append("HAIRVIEW_III_Split");
	        	break;
    	}
    	if(current == mView1) {
    		sb.append(1);
    	} else if(current == mView2) {
    		sb.append(2);
    	} else if(current == mView4) {
    		sb.append(4);
    	}
		sb.append("_");

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dateStr = dateFormat.format(new Date(
				System.currentTimeMillis()));
		sb.append(dateStr);
		return sb.toString();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks every touch as consumed, so no view receives input while the camera
		// resolution change is pending.
		if(Utils.isNowWaitingCamResolution()) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
	
	
	/**
	 * Posts a tap-to-open notification for a saved JPEG. The fixed id 500 makes each save replace
	 * the previous notification. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
	 * and refreshes its file Uri.
	 */
	private void setNotification(String msg, String res) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(res)),  "image/jpeg");
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		Notification noti = new NotificationCompat.Builder(this)
        .setContentTitle(getString(R.string.SaveComplete))
        .setContentText(msg)
        .setSmallIcon(R.drawable.icon)
        .setAutoCancel(true)
        .setContentIntent(pending)
        .setOnlyAlertOnce(true)
        .setOngoing(false)
        .setTicker(msg)
        .build();
		
		nm.notify(500, noti);
	}
	/**
	 * Draws a 640x480 tile at column xRate and row yRate, for example (1,1) at x = 640, y = 480. A
	 * null image is replaced by default_img scaled to 640x480. The drawn bitmap is then recycled,
	 * so callers must not use it afterwards.
	 */
	protected void drawToCanvasIfNotNull(Canvas c, Bitmap image, int xRate, int yRate) {
		if(image == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			image = Bitmap.createScaledBitmap(Utils.decodeResource(getResources(), R.drawable.default_img, options),640, 480, false);
		}
		if(image!=null) {
			c.drawBitmap(image, xRate * 640, yRate * 480, null);
			try{image.recycle();}catch(Exception e) { e.printStackTrace();}	
		}
	}
	
	/**
	 * Swaps the single child of mViewModesCover for the chosen mode's view, moves the selected
	 * state to the pressed button, and refills the new view from mTakenFiles. Pressing the current
	 * mode's button does nothing.
	 */
	public void onViewChangeClick(View v) {
		View current = mViewModesCover.getChildAt(0);
		View target = null;
		switch(v.getId()) {
		case R.id.btn_viewer_1:
			target = mView1;
			break;
		case R.id.btn_viewer_2:
			target = mView2;
			break;
		case R.id.btn_viewer_4:
			target = mView4;
			break;
		}
		if(current == target) return;
		
		mViewModesCover.removeAllViews();
		mViewModesCover.addView(target);
		int[] ids = new int[] {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
		for(int id : ids) {
			View btn_view = findViewById(id);
			if(btn_view != null) {
				btn_view.setSelected(false);
			}
		}
		v.setSelected(true);
		
		initView(target);
	}
	
	/**
	 * The tag stores the path so later code can find which file a slot shows. The image is shown
	 * as a background drawable loaded from that path, and the foreground drawable is cleared.
	 */
	private void decodeFileAndTag(ImageView view, String fileName) {
		Log.v("VV","view : " + view + ", name : " + fileName);
		view.setTag(fileName);
		 view.setPadding(0, 0, 0, 0);

	     // Show the image as background drawable
	     view.setBackgroundDrawable(new BitmapDrawable(fileName));
	     view.setImageDrawable(null);
	
	}
	protected PaintLayout getPaintLayout() {
		return (PaintLayout)findViewById(R.id.paint_layout);
	}
	
	/**
	 * Defaults to the PaintLayout itself. This is the view enabled and disabled around previews
	 * and shots.
	 */
	protected View getPaintParentLayout() {
		return getPaintLayout();
	}
	
	
	/**
	 * The one-slot view shows only the newest file; the multi-slot views show the newest two or
	 * four through decodeByIndex. The drawing layer is initialised only once at least one shot
	 * exists, and onPostInitView runs last.
	 */
	protected void initView(View target) {
		PaintLayout paintLayout = getPaintLayout();
		if(target == mView1) {
			
			if(mTakenFiles.size() > 0) {
				decodeFileAndTag((ImageView)mView1.findViewById(getShotResId()),mTakenFiles.get(mTakenFiles.size() - 1));
			}
		} else if(target == mView2) {
			decodeByIndex(mView2, 2);
		} else if(target == mView4) {
			decodeByIndex(mView4, 4);
		}
		
		if(mTakenFiles.size() > 0) {
			paintLayout.initView(getPaintParentLayout(), mPenModeChangedListener);
		}

		onPostInitView(target);
	}
	
	protected void onPostInitView(View target) {
		
	}
	/**
	 * Walks the newest val files from newest to oldest and puts file i into slot (i % val) + 1.
	 * With 5 files and val 4, indexes 4, 3, 2, 1 go to slots 1, 4, 3, 2, so the fifth shot
	 * replaces the first. Negative indexes are skipped when fewer than val files exist.
	 */
	private void decodeByIndex(View target, int val) {
		int size = mTakenFiles.size();
		for(int loop = size -1; loop > size  -(val + 1); loop--) {
			if(loop < 0) continue;
			int lastIndex = loop % val;
			String idString = "view_" + val + "_" + (lastIndex + 1);
			int id = this.getResources().getIdentifier(idString, "id", getPackageName());

			Log.v("VV","idString, id, getPackageName() : " + idString + "id" + getPackageName());
			decodeFileAndTag((ImageView)target.findViewById(id).findViewById(getShotResId()),mTakenFiles.get(loop));
		}
	}
	
	@Override
	public void onBackPressed() {
		// An open sliding menu is closed first. Then a visible preview is cancelled. Only
		// otherwise does back act like the home menu entry, which asks for confirmation when shots
		// exist.
		if(backUsedFromSlidingMenu()) {
			return;
		}
		if(CameraData.getInstance().isPreviewVisible()) {
			stopPreview(false);
		} else {
			onMainMenuClick(this.getMainMenuView().findViewById(R.id.main_menu_home));
		}
	}
	
	@Override
	public void onMainMenuClick(final View v) {
		// With no shots, every menu entry navigates at once. With shots, the entry for this screen
		// is ignored, the video entry passes straight through, and every other entry asks for
		// confirmation first.
		if(mTakenFiles.size() == 0) {
			super.onMainMenuClick(v);
		} else {
			if(v.getId() == R.id.main_menu_view) {
				return;
			} 
			if(v.getId() == R.id.main_menu_video) {
				super.onMainMenuClick(v);
			} else {
				AramDialog.getInstance().showDialog(
						new AlertDialog.Builder(this)
						.setMessage(R.string.ViewExitMessage)
						.setPositiveButton(R.string.Yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ViewActivity.super.onMainMenuClick(v);

									}
								}).setNegativeButton(R.string.No, null).create());
			}
		}
	}
	
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Shows the remote controller view if it can already be found when the activity's view
		// factory runs.
		View view = super.onCreateView(name, context, attrs);
		View remote = findViewById(R.id.remote_controller);
		if(remote != null) {
			remote.setVisibility(View.VISIBLE);
		}
		return view;
	}
	protected int getLayoutId() {
		return R.layout.view_activity;
	}
	@Override
  	protected void onCreate(Bundle savedInstanceState) {
      	super.onCreate(savedInstanceState);
      	// The layout id comes from getLayoutId so an override can supply a different layout with
      	// the same view ids.
      	setContentView(getLayoutId());
      	
      	TextView tv = ((TextView)findViewById(R.id.btn_viewer_led));
      	// Running types 1 and 2 start on the hair-loss item; any other type starts on the Pore
      	// item. Each is the first entry initRunningItems adds for that type.
      	switch(getRunningType(this)) {
	    	default:
	    		tv.setText(R.string.Pore);
	    		break;
		    case 1:
		    case 2:
		    	tv.setText(R.string.HairLossStatus);
	    		break;
      	}
      	File dir = new File(Define.TEMP_DIR);
      	mkdirs(dir, true);
      	// Clears every file already in the temp folder when listeners are in use.
      	if(isSetListener()) {
  	    	com.talvatia.solutionist.artistry.utils.Log.v("USER", "delete? isSetListener() : " + isSetListener());
      		File[] files = dir.listFiles();
      		for(File file : files) {
      			file.delete();
      		}
      	}
      	initRunningItems();
      	
      	if(isPhone() == false) decodeMainIcon();
      	
    	if(isSetListener()) setKeyListener(true);
    }
    
    protected void decodeMainIcon() {
    	// Marks this screen's entry in the main menu as selected; onCreate calls it only when not
    	// on a phone.
    	View main = findViewById(R.id.main_menu_view);
    	if(main != null) {
    		main.setSelected(true);
    	}
    }
    
    /**
     * Appends the measurement items for the running type: seven for type 1, four for type 2, five
     * for any other. The order set here is the order of the picker dialog and of key cycling.
     */
    protected void initRunningItems() {
      	switch(getRunningType(this)) {
	    	case 1:
	    		mRunningItems.add(R.string.HairLossStatus);
	    		mRunningItems.add(R.string.ScalpStatus);
	    		mRunningItems.add(R.string.HairDensity);
	    		mRunningItems.add(R.string.KeratinOfScalp);
	    		mRunningItems.add(R.string.ExposureOfScalp);
	    		mRunningItems.add(R.string.HairThickness);
	    		mRunningItems.add(R.string.HairPoreStatus);
	    		break;
	    	case 2:
	    		mRunningItems.add(R.string.HairLossStatus);
	    		mRunningItems.add(R.string.HairPoreStatus);
	    		mRunningItems.add(R.string.HairThickness);
	    		mRunningItems.add(R.string.CuticleStatus);
	    		break;
	    	default:
	    		mRunningItems.add(R.string.Pore);
	    		mRunningItems.add(R.string.Melanin);
	    		mRunningItems.add(R.string.Wrinkle);
	    		mRunningItems.add(R.string.Trouble);
	    		mRunningItems.add(R.string.Hemoglobin);
	    		break;
    	}
    }
    
    protected View getView1() {
    	return mView1;
    }
    protected View getView2() {
    	return mView2;
    }
    @Override
  	public void onWindowFocusChanged(boolean hasFocus) {
  		// The mode container is built on the first focus gain, when layout_base has been measured,
  		// since a view's height is 0 until layout. CustomerListActivity returns early.
  		super.onWindowFocusChanged(hasFocus);
  		if(this instanceof CustomerListActivity) return;
  		
  		if(hasFocus && mViewModesCover == null) {
      		ViewGroup base = (ViewGroup) findViewById(R.id.layout_base);
      		mViewModesCover = new RelativeLayout(this);
	        // The container width is set for a 4:3 ratio from the measured height. A height of 600
	        // gives ceil(600 / 0.75) = 800.
	        int newWidth = (int) Math.ceil(base.getHeight()/0.75);   
	        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(newWidth, base.getHeight());
	        mViewModesCover.setLayoutParams(params);
      		base.addView(mViewModesCover);
      		
      		mView1 = getLayoutInflater().inflate(R.layout.view_mode_1, null);
        	mView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,base.getHeight()));
        	mView1.findViewById(R.id.view_1).setOnLongClickListener(new MyOnLongClickListener(mView1.findViewById(R.id.view_1)));
        	mView2 = getLayoutInflater().inflate(R.layout.view_mode_2, null);
        	// The two-slot view takes the full height on phones and half of it, centred, on larger
        	// screens.
        	RelativeLayout.LayoutParams view2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,base.getHeight() / (isPhone() ? 1 : 2));
        	view2Params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        	mView2.setLayoutParams(view2Params);
        	mView2.findViewById(R.id.view_2_1).setOnLongClickListener(new MyOnLongClickListener(mView2.findViewById(R.id.view_2_1)));
        	mView2.findViewById(R.id.view_2_2).setOnLongClickListener(new MyOnLongClickListener(mView2.findViewById(R.id.view_2_2)));
        	if(!isPhone()) {
	        	mView4 = getLayoutInflater().inflate(R.layout.view_mode_4, null);
	        	mView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,base.getHeight()));
	        	mView4.findViewById(R.id.view_4_1).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_1)));
	        	mView4.findViewById(R.id.view_4_2).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_2)));
	        	mView4.findViewById(R.id.view_4_3).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_3)));
	        	mView4.findViewById(R.id.view_4_4).setOnLongClickListener(new MyOnLongClickListener(mView4.findViewById(R.id.view_4_4)));
        	}
        	// The screen starts in one-slot mode with its button selected.
        	findViewById(R.id.btn_viewer_1).setSelected(true);
        	mViewModesCover.addView(mView1);
  			
  		}
  	}
      	
    @Override
  	public void onResume() {
  		// Camera callbacks are re-registered on each resume, so this activity receives them again
  		// after another screen registered its own.
  		super.onResume();
  		if(isSetListener()) {
  			setListener();
  		}
  	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isSetListener()) {
			setKeyListener(false);
		}
	}
	
    
    /**
     * Registers or removes the cached listener with CameraData. Both calls go through
     * getKeyListener, so the same instance is used each time.
     */
    public void setKeyListener(boolean isSet) {
    	final KeyListener listener = getKeyListener();
    	if(listener != null) {
	    	if(isSet) {
	    		CameraData.getInstance().setKeyListener(listener);
	    	} else {
	    		CameraData.getInstance().removeKeyListener(listener);
	    	}
    	}
    }
    
    /**
     * Steps back one item, wrapping to the end. With items [A, B, C], the item before A is C and
     * the item before B is A. resId must be in the list; otherwise indexOf gives -1 and get(-2)
     * throws.
     */
    protected int getPrevStringResource(int resId) {
    	int pos = mRunningItems.indexOf(resId);
    	return pos == 0 ? mRunningItems.get(mRunningItems.size() - 1).intValue() : mRunningItems.get(pos - 1).intValue();
    }
    
    /**
     * Steps forward one item, wrapping to the start. With [A, B, C], the item after C is A. An id
     * not in the list gives index -1, so the first item is returned.
     */
    protected int getNextStringResource(int resId) {
    	int pos = mRunningItems.indexOf(resId);
    	Log.v("LP", "pos : " + pos + ", mRunningItems.size() : " + mRunningItems.size());
    	return pos == mRunningItems.size() - 1 ? mRunningItems.get(0).intValue() : mRunningItems.get(pos + 1).intValue();
    }
    
    protected boolean isEnableKey() {
    	return !isPenMode();
    }
	
    /**
     * Up/down keys either cancel a visible preview or move the LED label to the previous (up) or
     * next (down) item. The current item is found by comparing the label with each item's text.
     * The camera key goes to onCameraKey. Every key is ignored in pen mode or while a preview
     * request is pending.
     */
    public KeyListener getKeyListener() {
    	
		if(mKeyListener == null) {
	    	mKeyListener = new KeyListener() {
				@Override
				public boolean onKey(KEY_ID keyId, KEY_STATE state) {
					boolean isProcessed = false;
					com.talvatia.solutionist.artistry.utils.Log.v("PA", "onKey, keyId : " + keyId + ", state : " + state);
					if(!isEnableKey() || isPreviewReqBlock) return isProcessed;
					
					switch (keyId) {
						case KEY_ID_MENU_UP:
						case KEY_ID_MENU_DOWN:
							SoundManager.playClick();
							
							if(CameraData.getInstance().isPreviewVisible() == false) {
		      	            	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
		      	            	final String led = tv.getText().toString();
		      	            	int next = -1;
		      	            	com.talvatia.solutionist.artistry.utils.Log.v("LP", "start.. this : " + this + ", context : " + ViewActivity.this);

		      	            	ViewActivity.getRunningType(ViewActivity.this);
		                    	com.talvatia.solutionist.artistry.utils.Log.v("LP", "mRunningItems.size() : " + mRunningItems.size());
		      	            	for(int loop = 0; loop < mRunningItems.size(); loop++) {
		      	            		int resId = mRunningItems.get(loop);
		      	            		String str = null;
		            				// Hair-loss resource ids are turned into text through an
		            				// overridable hook, so they compare against the label as an
		            				// override renders it.
		            				if(isHairLoss(resId)) {
		            				    str = getHairLossConvertString(resId);
		            				} else {
		            					str = getString(resId);
		            				}
		
		                    		com.talvatia.solutionist.artistry.utils.Log.v("LP", "led : " + led + ", str : " + str);
		      	            		if(led.equals(str)) {
				      	            	if(keyId == KEY_ID.KEY_ID_MENU_DOWN) {
				      	            		next = getNextStringResource(resId);
				      	            	} else {
				      	            		next = getPrevStringResource(resId);
				      	            	}
		          	            		break;
			      	            	}
		      	            	}
		      	            	
              	            	com.talvatia.solutionist.artistry.utils.Log.v("LP", "next : " + next + ", string : " + getString(next));
		      	            	tv.setText(next);
							} else {
								stopPreview(false);
							}
	              			// Up/down keys count as handled whether they moved the label or
	              			// cancelled the preview.
	              			isProcessed = true;
	              			break;
						case KEY_ID_MENU_CAMERA:
							isProcessed = onCameraKey();
							break;
	      	            default:
	      	                break;
		            }
	       			return isProcessed;
				}
				
	        };
		}
		return mKeyListener;
    }
    
    /**
     * Does what a slot tap does, except that with no preview it always starts one, into the slot
     * getCurrentMjpegView picks. After a device-camera shot it also removes the native preview. It
     * reports the key as handled only when connected.
     */
    protected boolean onCameraKey() {
    	boolean isProcessed = false;
		View penModeBtn = findViewById(R.id.btn_penmode);
		// No shot while the pen mode button is selected.
		if(penModeBtn != null && penModeBtn.isSelected()) return isProcessed;
		
		if(Utils.isNowWaitingCamResolution()) return isProcessed;

		if(isEnableShot()) {
	        if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
				com.talvatia.solutionist.artistry.utils.Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
	        	if(CameraData.getInstance().isPreviewVisible()) {				
	            	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
	            	final String led = tv.getText().toString();
					if(isHairLoss(led)) {
						com.talvatia.solutionist.artistry.utils.Log.v("PA", "call take");
						mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
							@Override
							public void onPictureTaken(byte[] data, Camera camera) {
								byte[] rawImage = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
								onShot(rawImage);
		    					
		    					// Removing the Preview from its frame destroys its surface, which
		    					// runs surfaceDestroyed and releases the device camera.
		    					final FrameLayout frameLayout = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
		    					frameLayout.removeAllViews();
		    					frameLayout.setVisibility(View.GONE);
		    					mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
							}
							
						});
						
					} else {
		            	LiteCamera camera = CameraData.getInstance().getCameraInstance();	
		            	camera.takeShot(true);
					}
	        	} else {
	        		startPreview(null);
	        	}
	        	isProcessed = true;
	        } else {
	        	//아직 핑이 떠있네
	    		if(CameraData.getInstance().isPingProcessRunning()) {
	    			Utils.showDisconnectDialog(this);
	    		} else {
	                LiteCamera camera = CameraData.getInstance().getCameraInstance();	
	                if(camera != null) camera.makeCameraPing();
	                isCameraPreviewRequest = true;
	    		}
	    	}
		}
		return isProcessed;
    }
    
    /**
     * Overridable gate for onCameraKey; returning false makes the camera key do nothing.
     */
    protected boolean isEnableShot() {
    	return true;
    }
    @Override
    public void setListener() {
        // Forwards preview frames, readiness, shots and failures from CameraData to this activity.
        // Connection changes are posted with runOnUiThread because they change views. onConnection
        // always returns false.
        CameraListener listener = new CameraListener() {
            @Override
            public boolean onPreview(byte[] rawImage) {
            	return ViewActivity.this.onPreview(rawImage);
            }
			@Override
			public boolean onPreviewReady() {
				return ViewActivity.this.onPreviewReady();
			}
            
            @Override
            public boolean onShot(byte[] rawImage) {
            	return ViewActivity.this.onShot(rawImage);
            }
			@Override
			public boolean onConnection(CONNECTION_STATE state) {
				if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED) {
	            	if(mJpegLayout != null) {
	            		View prevCancelBtn = mJpegLayout.findViewById(R.id.preview_cancel_button);
	            		// A visible cancel button means a preview is on screen, so only then does
	            		// a disconnect tear it down.
	            		if(prevCancelBtn.getVisibility() == View.VISIBLE) {
			            	runOnUiThread(new Runnable() {
		            			@Override
		            			public void run() {
		            				stopPreview(false);
		            			}
			            	});
	            		}
	            	}
				} else if(state == CONNECTION_STATE.CONNECTION_STATE_WIFI) {
					runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            				// Completes a shot request made while disconnected: once WIFI is up,
            				// the preview starts and the pending flag is cleared.
            				if(ViewActivity.this.isCameraPreviewRequest) {
		                    	startPreview(null);
        						ViewActivity.this.isCameraPreviewRequest = false;
            				}
            			}
	            	});
				} else if(state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE) {
					runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            				if(CameraData.getInstance().isPreviewVisible()) {
		                    	stopPreview(false);
            				}
            			}
	            	});
				}
				return false;
			}
			
			@Override
			public boolean onPreviewFailed() {
				return ViewActivity.this.onPreviewFailed();
			}
			@Override
			public boolean onMessageReceived(String msgHeader) {
				return false;
			}
        };
        CameraData.getInstance().setCameraListener(listener);
    }
    
    /**
     * Maps the LED label to the integer passed to CameraData.startPreview. Skin items are checked
     * first for every running type. Hair items are checked only for their type, and unmatched
     * labels give 0. The hair-loss label is not mapped, but startPreview calls this only for other
     * labels.
     */
    protected int getLED() {
    	int ledValue = 10;
	   	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
	   	if(tv.getText().toString().equals(getResources().getString(R.string.Pore))) {	//모공
	   		ledValue = 2;
	   	} else if(tv.getText().toString().equals(getResources().getString(R.string.Melanin))) {	//멜라닌
	   		ledValue = 4;
	   	} else if(tv.getText().toString().equals(getResources().getString(R.string.Trouble))) {	//트러블
	   		ledValue = 7;
	   	} else if(tv.getText().toString().equals(getResources().getString(R.string.Wrinkle))) {	//주름
	   		ledValue = 6;
	   	} else if(tv.getText().toString().equals(getResources().getString(R.string.Hemoglobin))) {	//홍반
	   		ledValue = 5;
	   	} else {
	   		switch(getRunningType(this)) {
		    	case 1:
		    		if(tv.getText().toString().equals(getResources().getString(R.string.ScalpStatus))) {
				   		ledValue = 10;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.HairDensity))) {
				   		ledValue = 10;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.KeratinOfScalp))) {
				   		ledValue = 11;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.ExposureOfScalp))) {
				   		ledValue = 12;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.HairPoreStatus))) {
				   		ledValue = 13;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.HairThickness))) {
				   		ledValue = 14;
				   	} else {
				   		ledValue = 0;
				   	}
		    		break;
		    	case 2:
		    		if(tv.getText().toString().equals(getResources().getString(R.string.HairPoreStatus))) {
				   		ledValue = 15;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.HairThickness))) {
				   		ledValue = 16;
				   	} else if(tv.getText().toString().equals(getResources().getString(R.string.CuticleStatus))) {
				   		ledValue = 17;
				   	} else {
				   		ledValue = 0;
				   	}
		    		break;
		    	default:
		    		ledValue = 0;
		    		break;
	    	}
		}
	   	return ledValue;
    }
    
    /**
     * Picks the slot for a preview. For a new shot (null name) it picks the first slot with an
     * empty tag, or once all are full, slot (size % n) + 1. With four slots and 6 files that is
     * view_4_3, the same slot decodeByIndex gives the next file, index 6. For a retake it picks
     * the slot whose tag matches, defaulting to the first slot.
     */
    protected RelativeLayout getCurrentMjpegView(String fileName) {
    	RelativeLayout mv = null;
		View current = mViewModesCover.getChildAt(0);
		int size = mTakenFiles.size();
		if(fileName == null) {
			if(current == mView1) {
				mv = (RelativeLayout)mView1;
			} else if(current == mView2) {
				String tag1 = (String)((View)mView2.findViewById(R.id.view_2_1)).findViewById(getShotResId()).getTag();
				String tag2 = (String)((View)mView2.findViewById(R.id.view_2_2)).findViewById(getShotResId()).getTag();
				
				if(TextUtils.isEmpty(tag1)) {
					mv = (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				} else if(TextUtils.isEmpty(tag2)) {
					mv = (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				} else {
					mv = (RelativeLayout)mView2.findViewById(getResources().getIdentifier("view_2_" + ((size % 2) + 1), "id", getPackageName()));
				}
			} else if(current == mView4) {
				String tag1 = (String)((View)mView4.findViewById(R.id.view_4_1)).findViewById(getShotResId()).getTag();
				String tag2 = (String)((View)mView4.findViewById(R.id.view_4_2)).findViewById(getShotResId()).getTag();
				String tag3 = (String)((View)mView4.findViewById(R.id.view_4_3)).findViewById(getShotResId()).getTag();
				String tag4 = (String)((View)mView4.findViewById(R.id.view_4_4)).findViewById(getShotResId()).getTag();
				
				if(TextUtils.isEmpty(tag1)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				} else if(TextUtils.isEmpty(tag2)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				} else if(TextUtils.isEmpty(tag3)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				} else if(TextUtils.isEmpty(tag4)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				} else {
					String id = "view_4_" + ((size % 4) + 1);
					mv = (RelativeLayout)mView4.findViewById(getResources().getIdentifier(id, "id", getPackageName()));
				}
			}
		} else {
			if(current == mView1) {
    			mv = (RelativeLayout)mView1;
    		} else if(current == mView2) {
				String tag2 = (String)((View)mView2.findViewById(R.id.view_2_2)).findViewById(getShotResId()).getTag();
				if(fileName.equals(tag2)) {
					mv = (RelativeLayout)mView2.findViewById(R.id.view_2_2);
				} else {
					mv = (RelativeLayout)mView2.findViewById(R.id.view_2_1);
				}
    		} else if(current == mView4) {
				String tag2 = (String)((View)mView4.findViewById(R.id.view_4_2)).findViewById(getShotResId()).getTag();
				String tag3 = (String)((View)mView4.findViewById(R.id.view_4_3)).findViewById(getShotResId()).getTag();
				String tag4 = (String)((View)mView4.findViewById(R.id.view_4_4)).findViewById(getShotResId()).getTag();
				if(fileName.equals(tag2)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_2);
				} else if(fileName.equals(tag3)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_3);
				} else if(fileName.equals(tag4)) {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_4);
				} else {
					mv = (RelativeLayout)mView4.findViewById(R.id.view_4_1);
				}
    		}
		}
		return mv;
    }
    
    
    protected boolean isHairLoss(final String string) {
    	// The hair-loss label is the one item previewed and shot with the device camera; every
    	// other label uses the external camera.
    	return getString(R.string.HairLossStatus).equals(string);
    }
    
    protected boolean isHairLoss(int stringResourceId) {
    	boolean result = false;
    	// Matches only three hair-loss resource ids. The key listener uses this to decide whether
    	// an item's text comes from getHairLossConvertString.
    	switch(stringResourceId) {
    		case R.string.HairLoss:
    		case R.string.HairLossFront:
    		case R.string.HairLossTemporal:
    			result = true;
    			break;
    	}
    	return result;
    }
    
    
    
    protected String getHairLossConvertString(int stringResourceId) {
    	// Overridable hook; the default is the plain resource string.
    	return getString(stringResourceId);
    }
    
    
    protected void startPreview(String fileName) {
    	isPreviewReqBlock = true;
    	// -1 for a new shot, or the list position of the file being retaken, which onShot
    	// overwrites.
    	mIndex  = mTakenFiles.indexOf(fileName);
    	
    	mJpegLayout = getCurrentMjpegView(fileName);
    	
    	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
    	final String led = tv.getText().toString();
		// The hair-loss branch shows the native camera frame with a fresh Preview and calls
		// onPreviewReady itself, since no external camera answers. Other labels ask CameraData to
		// start the external preview with the LED value. A progress timer then cancels the preview
		// if the timer fires before onPreviewReady or stopPreview stops it.
		if(isHairLoss(led)) {
			
			FrameLayout frameLayout = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
			frameLayout.setVisibility(View.VISIBLE);
			
			mPreview = new Preview(getActivity());
			
			if(ConnectActivity.isPhone(getActivity())) {
				// A camera preview needs a surface, so phones keep a 1x1 SurfaceView alive and
				// show the converted frames in a full-size ImageView laid over it.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
				mPreview.setLayoutParams(params);
				
				mPreviewCover = new ImageView(getActivity());
				FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mPreviewCover.setLayoutParams(params1);
				mPreviewCover.setBackgroundColor(Color.BLACK);
			}
			
			frameLayout.addView(mPreview);
			if(ConnectActivity.isPhone(getActivity())) {
				frameLayout.addView(mPreviewCover);
			}
			
			View switching = mJpegLayout.findViewById(R.id.preview_camera_switching);
			switching.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With two cameras the index goes 0, 1, 0. stopPreview removes the old Preview
					// and releases its camera, then onCameraKey opens the preview again with the
					// new index.
					mCameraIndex = mCameraIndex + 1;
					if(mCameraIndex >= Camera.getNumberOfCameras()) {
						mCameraIndex = 0;
					}
					stopPreview(false);
					onCameraKey();
				}
			});
			switching.setVisibility(View.VISIBLE);
			onPreviewReady();
			
		} else {
			CameraData.getInstance().startPreview(getLED());
			Utils.startProgressTimer(this, new Runnable() {
				
				@Override
				public void run() {
					stopPreview(false);
				}
			});
		}
    }
    
    protected int getCameraIndex() {
    	return mCameraIndex;
    }
    
    /**
     * Treats a failed external preview as cancelled and reports it handled.
     */
    public boolean onPreviewFailed() {
    	stopPreview(false);
    	return true;
    }
    
    public boolean onPreview(byte[] rawImage) {
    	// External-camera frames are drawn only when the slot's camera view is an MjpegView; other
    	// view types ignore them.
    	final View cameraImage = mJpegLayout.findViewById(R.id.camera_image);
    	if(cameraImage != null) {
    		if(cameraImage instanceof MjpegView) {
    			((MjpegView)cameraImage).drawImage(rawImage);
    		}
    	}
    	return false;
    }
    
    public boolean onPreviewReady() {
		Log.i("TEST", "onPreviewReady");
		// Clears the pending-request block and the timeout, then locks drawing, the pen and remove
		// buttons, the mode buttons and the LED button, hides save, and shows the live image with
		// a cancel button. The LED lock matters because stopPreview picks its teardown path from
		// the label.
		isPreviewReqBlock = false;
		Utils.stopProgressTimer(this);
		
    	
		
		getPaintParentLayout().setEnabled(false);
		findViewById(R.id.btn_penmode).setEnabled(false);
		findViewById(R.id.btn_remove).setEnabled(false);
		
		View cameraImage = mJpegLayout.findViewById(R.id.camera_image); 
		cameraImage.setVisibility(View.VISIBLE);
		View cancel = mJpegLayout.findViewById(R.id.preview_cancel_button);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(this);
		
		((PaintLayout)findViewById(R.id.paint_layout)).clearGesture();
		int[] ids = new int[] {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
		for(int id : ids) {
			View btn_viewer = findViewById(id);
			if(btn_viewer != null) {
				btn_viewer.setEnabled(false);
			}
		}
		
		findViewById(R.id.btn_viewer_led).setEnabled(false);
		findViewById(R.id.save).setVisibility(View.GONE);
		
		CameraData.getInstance().startPreview();
		return true;
    	
	}
    
    /**
     * Alternative preview that shows the external camera's stream in a WebView. The page contains
     * one full-size image pointing at /?action=stream on the device URL at port 8080. A finger
     * lifted on the WebView follows the same shot logic as a slot tap. camera_image_cover is shown
     * while a page loads and hidden when it finishes.
     */
    public boolean onPreviewWebview() {
		Log.i("TEST", "onPreviewWebview");
    	final View cameraImage = mJpegLayout.findViewById(R.id.camera_image);
		Log.v("CAM", "mJpegLayout : " + mJpegLayout + ", cameraImage : " + cameraImage);
		if(cameraImage != null) {
    		if(cameraImage instanceof WebView) {
    			final WebView wv = ((WebView)cameraImage);
    			
    			Log.v("CAM", "onPreviewWebview, wv : " + wv );
    			

    			wv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
			            if (event.getAction() == MotionEvent.ACTION_UP) {
					        if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
					        	String fileName = (String)findViewById(mJpegLayout.getId()).findViewById(getShotResId()).getTag();
					        	if(CameraData.getInstance().isPreviewVisible()) {				
					            	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
					            	final String led = tv.getText().toString();
					            	
									if(isHairLoss(led)) {
										mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
											@Override
											public void onPictureTaken(byte[] data, Camera camera) {
        				    					byte[] rawImage = Utils.getNativeCameraMirror(getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
												onShot(rawImage);
				    				        	final FrameLayout frameLayout = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
				    				        	frameLayout.removeAllViews();
				    				        	frameLayout.setVisibility(View.GONE);
				    				        	mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
											}
											
										});
										
									} else {
						            	LiteCamera camera = CameraData.getInstance().getCameraInstance();	
						            	camera.takeShot(true);
									}
					        	} else {
					        		
					        		if(TextUtils.isEmpty(fileName)) {
					        			startPreview(null);
					        		}
					        	}
					        } else {
					        	//아직 핑이 떠있네
					    		if(CameraData.getInstance().isPingProcessRunning()) {
					    			Utils.showDisconnectDialog(ViewActivity.this);
					    		} else {
					                LiteCamera camera = CameraData.getInstance().getCameraInstance();	
					                if(camera != null) camera.makeCameraPing();
					                isCameraPreviewRequest = true;
					    		}
					    	}
			            	return true;
			            }
			            return false;
					}
				});
				 final WebSettings ws = wv.getSettings();
				 
			 	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
			 	    ws.setJavaScriptEnabled(true);
			 	    ws.setLoadsImagesAutomatically(true);
			 	    ws.setLoadWithOverviewMode(true);
			 	    
				 final WebViewClient wc = new WebViewClient() { 
			            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			                // Keeps any further navigation inside the same WebView instead of
			                // handing it to another app.
			                view.loadUrl(url); 
			                return true; 
			            } 
			            
			            @Override
						public void onPageFinished(WebView view, String url) {
				 	    	com.talvatia.solutionist.artistry.utils.Log.v("FF", "onPageFinished");
							super.onPageFinished(view, url);
	        				mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
				 	    	com.talvatia.solutionist.artistry.utils.Log.v("FF", "onPageStarted");
							super.onPageStarted(view, url, favicon);
	        				mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
	        				view.setVisibility(View.VISIBLE);
						}
	        	};
				wv.setWebViewClient(wc);
				com.talvatia.solutionist.artistry.utils.Log.v("CAM", "loaddata..");
				
				wv.loadDataWithBaseURL(LitePreference.getDeviceUrl(ViewActivity.this, 8080), "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8",null);
				
				CameraData.getInstance().startPreview();
    		}
    	}
		
		return false;
    }
    
    public boolean onShot(byte[] rawImage) {
    	// Plays the shutter sound for hair-loss shots, then stops both the external camera and the
    	// on-screen preview before storing anything. A null image only ends the preview.
    	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
    	final String led = tv.getText().toString();
		if(isHairLoss(led)) {
			SoundManager.playShutter();
		}
    	LiteCamera camera = CameraData.getInstance().getCameraInstance();	
		if(camera != null) camera.stopPreview();
		
    	stopPreview(true);
    	if(rawImage != null) {
			final String fileName = getOrgFileName();
			com.talvatia.solutionist.artistry.utils.Log.v("PA", "fileName : " + fileName);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				//비트맵을 JPEG형태로 압축하며 FileOutputStream 함수를 이용해 파일에 저장한다.
				
				Bitmap bm = DiagnosisBundle.get640480bitmap(Utils.decodeByteArray(rawImage, 0, rawImage.length));
				if (bm == null) {
					throw new IOException("Shot image could not be decoded");
				}
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				
				fos.flush();
				fos.close();
				bm.recycle();
				
				MediaScannerConnection.scanFile(this, new String[] { new File(fileName).getPath() }, new String[] { "image/jpeg"}, null);
				
				// A new shot is appended. A retake replaces its entry in place: retaking b in [a,
				// b, c] sets mIndex to 1 and yields [a, new, c], so the slot order is kept.
				if(mIndex < 0) {
					mTakenFiles.add(fileName);	
				} else {
					mTakenFiles.remove(mIndex);
					mTakenFiles.add(mIndex, fileName);
				}
				
				if(mTakenFiles.size() > 0) {
					findViewById(R.id.save).setVisibility(View.VISIBLE);
					getPaintParentLayout().setEnabled(true);
					findViewById(R.id.btn_penmode).setEnabled(true);
					findViewById(R.id.btn_remove).setEnabled(true);
				}
			} catch (IOException e) {
				com.talvatia.solutionist.artistry.utils.Log.e(TAG, e.toString(),e);
				if(fos != null) {
					try { fos.close(); } catch (IOException ignored) { }
				}
			}
			
			View currentView = mViewModesCover.getChildAt(0);
			// Refreshes the current mode so the new file appears in its slot.
			initView(currentView);
			
    	}
		return false;
    }
  
	@Override
    protected void onPause()
    {
        super.onPause();
        // Ends any running preview when the activity leaves the foreground.
        if(CameraData.getInstance().isPreviewVisible()) {
        	stopPreview(false);
        }
    }
   
	

    public void stopPreview(boolean isShot) {
    	// The block flag and timeout are cleared even when no preview is visible, so a pending
    	// request that fails before appearing does not leave keys locked.
    	isPreviewReqBlock = false;
    	Utils.stopProgressTimer(this);
    	
    	com.talvatia.solutionist.artistry.utils.Log.v("PA","stopPreview, isSHot : " +  isShot + ", CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
    	if(CameraData.getInstance().isPreviewVisible()) {
        	final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
        	final String led = tv.getText().toString();
        	// Hair loss mode previews through the device camera and is torn down separately.
        	if(isHairLoss(led)) {
        		final FrameLayout frameLayout = (FrameLayout)mJpegLayout.findViewById(R.id.camera_image_native);
        		frameLayout.removeAllViews();
        		frameLayout.setVisibility(View.GONE);
        		mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
        	} else {
	        	final View cameraImage = mJpegLayout.findViewById(R.id.camera_image); 
	        	if(cameraImage!= null) {
	        		cameraImage.setVisibility(View.GONE);
	        		if(cameraImage instanceof WebView) {
	        			((WebView)cameraImage).stopLoading();
	        			((WebView)cameraImage).loadUrl(null);
	        		}
	        	}
        	}

        	CameraData.getInstance().stopPreview();

        	if(mJpegLayout != null) {
        		View btn = mJpegLayout.findViewById(R.id.preview_cancel_button);
        		btn.setOnClickListener(null);
	        	btn.setVisibility(View.GONE);
        	}
        	
    		int[] ids = new int[] {R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4};
    		for(int id : ids) {
    			View btn_viewer = findViewById(id);
    			if(btn_viewer != null) {
    				btn_viewer.setEnabled(true);
    			}
    		}
    		
        	findViewById(R.id.btn_viewer_led).setEnabled(true);
        	
        	// Drawing, save, pen and remove come back only when at least one shot exists to draw
        	// on or save.
        	if(mTakenFiles.size() > 0) {
        		getPaintParentLayout().setEnabled(true);
        		findViewById(R.id.save).setVisibility(View.VISIBLE);
        		findViewById(R.id.btn_penmode).setEnabled(true);
        		findViewById(R.id.btn_remove).setEnabled(true);
        	}
    	}
    }
	
	/**
	 * Returns, and creates if needed, VIEW_TAKEN_FOLDER + type folder + "Snapshot/" for saved
	 * composites, or + "Images/" for single shots. Type 2 with false gives "HAIR III/Images/".
	 * Running types outside 0..2 get no type folder.
	 */
	protected File getViewParentFolder(boolean isSaveFolder) {
    	String root = "";
       	switch(getRunningType(this)) {
	    	case 0:
	    		root = "SKIN/";
	    		break;
		    case 1:
		    	root = "HAIR II/";
		    	break;
		    case 2:
		    	root = "HAIR III/";
		    	break;
       	}
       	if(isSaveFolder) {
        	root = new StringBuilder(root).append("Snapshot/").toString();
       	} else {
        	root = new StringBuilder(root).append("Images/").toString();
       	}
       	
   		File dir = new File(new StringBuilder(Define.VIEW_TAKEN_FOLDER).append(root).toString());
   		dir.mkdirs();
   		return dir;
	}
	
	/**
	 * Builds the path for a single shot: an English token for the LED label, then "<type
	 * prefix>_<token>_VGA_<yyyyMMdd_HHmmss>.jpg" inside the Images folder. Type 0 with the Pore
	 * label gives "SKINVIEW_Pore_VGA_" plus the timestamp and ".jpg". A label not listed here is
	 * used as it stands.
	 */
	protected String getOrgFileName() {
	    SimpleDateFormat dateFormat = null;
		Calendar calendar = Calendar.getInstance();
        final TextView tv = (TextView)findViewById(R.id.btn_viewer_led);
    	String ledString = tv.getText().toString();
    	if(getString(R.string.Pore).equals(ledString)) {
    		ledString = "Pore";
    	} else if(getString(R.string.Melanin).equals(ledString)) {
    		ledString = "Melanin";
    	} else if(getString(R.string.Trouble).equals(ledString)) {
    		ledString = "Trouble";
    	} else if(getString(R.string.HairThickness).equals(ledString)) {
        	ledString = "Thickness";
    	} else if(getString(R.string.HairPoreStatus).equals(ledString)) {
        	ledString = "HairPore";
    	} else if(getString(R.string.HairLossStatus).equals(ledString)) {
        	ledString = "HairLoss";
    	}  else if(getString(R.string.ScalpStatus).equals(ledString)) {
        	ledString = "ScalpStatus";
    	} else if(getString(R.string.HairDensity).equals(ledString)) {
        	ledString = "HairDensity";
    	} else if(getString(R.string.KeratinOfScalp).equals(ledString)) {
        	ledString = "KeratinOfScalp";
    	} else if(getString(R.string.ExposureOfScalp).equals(ledString)) {
        	ledString = "ExposureOfScalp";
    	} else if(getString(R.string.CuticleStatus).equals(ledString)) {
        	ledString = "Cuticle";
    	} else if(getString(R.string.Wrinkle).equals(ledString)) {
        	ledString = "Wrinkle";
    	} else if(getString(R.string.Hemoglobin).equals(ledString)) {
        	// The Hemoglobin item is saved under the token "Sensitivity".
        	ledString = "Sensitivity";
    	}
       	dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    	String dateStr = dateFormat.format(new Date(calendar.getTimeInMillis()));
		String fileName = "";
		com.talvatia.solutionist.artistry.utils.Log.v("KO", "getRunningType(this) : " + getRunningType(this));

       	switch(getRunningType(this)) {
	    	case 0:
	    		fileName = String.format("SKINVIEW_%s_%s_%s.jpg", ledString,"VGA", dateStr);
		    	break;
		    case 1:
		    	fileName = String.format("HAIRVIEW_II_%s_%s_%s.jpg", ledString,"VGA", dateStr);
		    	break;
		    case 2:
		    	fileName = String.format("HAIRVIEW_III_%s_%s_%s.jpg", ledString,"VGA", dateStr);
		    	break;
       	}
	    File dir = getViewParentFolder(false);
	    File fullFileName = new File(dir, fileName);
	    return fullFileName.toString();
	}

	/**
	 * Long-press menu for one slot. It does nothing during a preview, in pen mode, or on an empty
	 * slot. Retake previews into this slot and replaces its file; Zoom opens ZoomImageActivity
	 * with the path as FILE_NAME; Cancel does nothing.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener {
		private View mOwner = null;
		public MyOnLongClickListener(View owner) {
			mOwner = owner;
		}
		@Override
		public boolean onLongClick(View v) {
			if(CameraData.getInstance().isPreviewVisible()) return false;
			if(isPenMode()) return false;
			final String fileName = (String)mOwner.findViewById(getShotResId()).getTag();
			if(fileName != null) {
            	AramDialog.getInstance().showDialog(new AlertDialog.Builder(ViewActivity.this)
				.setItems(new String[]{getString(R.string.Retake),getString(R.string.Zoom), getString(R.string.Cancel)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(Utils.isNowWaitingCamResolution())
							return;
						
						if(ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI || ACamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_USB) {
							// The tag is read again when an item is chosen, so the action uses the
							// file the slot holds at that moment.
							final String fileName = (String)mOwner.findViewById(ViewActivity.this.getShotResId()).getTag();
					        	switch(which) {
								case 0:
									startPreview(fileName);
									break;
								case 1:
									startActivity(new Intent(ViewActivity.this, ZoomImageActivity.class).putExtra("FILE_NAME", fileName));
									break;
								case 2:
									break;
					        	}
					    } else {
					    	//아직 핑이 떠있네
				    		if(CameraData.getInstance().isPingProcessRunning()) {
				    			Utils.showDisconnectDialog(ViewActivity.this);
				    		} else {
				                LiteCamera camera = CameraData.getInstance().getCameraInstance();	
				                if(camera != null) camera.makeCameraPing();
				                isCameraPreviewRequest = true;
				    		}
					    }
					}
				}).setCancelable(true).create());
					return true;

			}
			return false;
		}
		
	}
}
