/*
 * Holds app-wide camera state in one lazily created shared instance: the current LiteCamera, the
 * registered listeners, and the UI flags that decide whether hardware key presses are acted on.
 * isKeyEnable combines the diagnosis, preview, result-view and connect-scenario flags. The preview
 * methods drive the camera and its LED, pausing Define.LED_INTERVAL ms around each hardware step.
 * previewVisible and hydrationDiagnosising are static, so every instance shares them, and
 * getInstance resets both to false only when it creates the instance.
 */
package com.talvatia.solutionist.artistry.ui;

import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.pc.LiteCamera;
import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

import java.util.ArrayList;

public class CameraData {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Created by the first getInstance call and never cleared here, so later calls return the same
	 * object.
	 */
	private static CameraData mInstance = null;

	private ACameraListener mRootListener = null;
	private ACameraListener mCameraListener = null;
	/**
	 * Newest listener first, because setKeyListener inserts at index 0. Adding the same listener
	 * twice keeps both entries, and removeKeyListener removes only the first one.
	 */
	private ArrayList<ACameraListener> mKeyListeners = new ArrayList<ACameraListener>();
	private LiteCamera camera;
	private boolean mIsConnectScenario = false;
	private boolean mIsResultView = false;
	private boolean mIsHistoryMode = false;
	/**
	 * Boxed Boolean; the boolean getters and setters auto-unbox and autobox it.
	 */
	private static Boolean previewVisible = false;
	private static Boolean hydrationDiagnosising = false;

	private boolean hydrationCancel = false;
	private String mCameraVersion = null;
	/**
	 * Written by setPreviewVisible, both startPreview(int) and stopPreview, setHydrationCancel
	 * (inverted) and setIsPrevCameraUsing, so its value reflects whichever ran last.
	 */
	private boolean mIsPrevCameraUsing = false;

	private boolean mIsDialog = false;

	public CameraData() {
		super();
	}

	public static CameraData getInstance() {
		if (mInstance == null) {
			mInstance = new CameraData();
			previewVisible = false;
			hydrationDiagnosising = false;
		}
		return mInstance;
	}

	public ACameraListener getCameraRootListener() {
		return mRootListener;
	}

	public void setCameraListenerRoot(ACameraListener rootInstance) {
		this.mRootListener = rootInstance;
	}

	public ACameraListener getCameraListener() {
		return mCameraListener;
	}

	public void setCameraListener(ACameraListener instance) {
		Log.v("AP", "setCameraListener, instance : " + instance);
		this.mCameraListener = instance;
	}

	public void setKeyListener(ACameraListener instance) {
		mKeyListeners.add(0, instance);
	}

	public void removeKeyListener(ACameraListener instance) {
		if (mKeyListeners.contains(instance)) mKeyListeners.remove(instance);
	}

	public ArrayList<ACameraListener> getKeyListeners() {
		return mKeyListeners;
	}

	public LiteCamera getCameraInstance() {
		return camera;
	}

	public void setCameraInstance(LiteCamera instance) {
		this.camera = instance;
	}

	public void setHistoryMode( boolean flag ) {
		this.mIsHistoryMode = flag;
	}

	public boolean isHistoryMode() {
		return mIsHistoryMode;
	}

	public boolean isConnectScenario() {
		return mIsConnectScenario;
	}

	public void setConnectScenario( boolean flag ) {
		this.mIsConnectScenario = flag;
	}

	/**
	 * Keys are enabled only when all four flags are false. For example, a visible preview alone
	 * makes this return false. Each flag is logged before the check.
	 */
	public boolean isKeyEnable() {
		Log.v("KEY", "isHydrationDiagnosising() : " + isHydrationDiagnosising());
		Log.v("KEY", "isPreviewVisible() : " + isPreviewVisible());
		Log.v("KEY", "isResultView() : " + isResultView());
		Log.v("KEY", "isConnectScenario() : " + isConnectScenario());
		return !isHydrationDiagnosising() && !isPreviewVisible() && !isResultView() && !isConnectScenario() ;
	}

	public void setResultView( boolean flag ) {
		this.mIsResultView = flag;
	}

	public boolean isResultView() {
		return mIsResultView;
	}

	public void setHydrationDiagnosising( boolean value ) {
		hydrationDiagnosising = value;
	}

	public boolean isHydrationDiagnosising() {
		return hydrationDiagnosising;
	}

	public boolean isPreviewVisible() {
		return previewVisible;
	}

	public void setPreviewVisible(boolean visible) {
		previewVisible = visible;
		mIsPrevCameraUsing = visible;
	}

	public Boolean previewVisibleProperty() {
		return previewVisible;
	}

	/**
	 * Waits LED_INTERVAL (150 ms) before and after switching the LED, so the call blocks about 300
	 * ms, and Utils.isNowWaitingCamResolution() is true meanwhile. With no camera it only marks
	 * the camera in use. previewVisible is left unchanged.
	 */
	public void startPreview( int value ) {
		if( camera != null ) {
			Utils.setNowWaitingCamResolution(true);
			try { Thread.sleep( Define.LED_INTERVAL ); } catch (Exception e) { e.printStackTrace(); }
			camera.turnLED( value );
			try { Thread.sleep( Define.LED_INTERVAL ); } catch (Exception e) { e.printStackTrace(); }
			Utils.setNowWaitingCamResolution(false);
		}
		mIsPrevCameraUsing = true;
	}

	/**
	 * Unlike the int overload, this has no null check, so a camera must be set first. It marks the
	 * preview visible but does not switch the LED.
	 */
	public void startPreview() {
		camera.startPreview();
		previewVisible = true;
	}

	public void stopPreview() {
		// The hardware is touched only if a camera exists and the preview is showing. Both flags
		// are cleared either way, so calling this twice is harmless.
		if( camera != null && previewVisible ) {
			try { Thread.sleep( Define.LED_INTERVAL ); } catch (Exception e) { e.printStackTrace(); }
			camera.stopPreview();
			try { Thread.sleep( Define.LED_INTERVAL ); } catch (Exception e) { e.printStackTrace(); }
			camera.turnOffLED();
		}

		previewVisible = false;
		mIsPrevCameraUsing = false;
	}

	public boolean isHydrationCancel() {
		return hydrationCancel;
	}

	public void setHydrationCancel(boolean value) {
		// Cancelling marks the camera as not in use; clearing the cancel marks it in use again.
		mIsPrevCameraUsing = !value;
		hydrationCancel = value;
	}

	public boolean hydrationCancelProperty() {
		return hydrationCancel;
	}

	public void setCameraVersion(String version) {
		mCameraVersion = version;
	}

	public String getCameraVersion() {
		return mCameraVersion;
	}

	public boolean isPingProcessRunning() {
		// With no camera this reports false rather than failing.
		return camera != null ? camera.isPingRunning() : false;
	}

	public boolean isPrevCameraUsing() {
		return mIsPrevCameraUsing;
	}

	public void setIsPrevCameraUsing( boolean flag ) {
		mIsPrevCameraUsing = flag;
	}

	public void setIsDialog( boolean isDialog ) {
		mIsDialog = isDialog;
	}

	public boolean isDialog() {
		return mIsDialog;
	}

	public CONNECTION_STATE getPrevConnectionState() {
		// With no camera this falls back to CONNECTION_STATE_DISCONNECTED.
		return camera != null ? camera.getPrevConnectionState() : CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
	}
}
