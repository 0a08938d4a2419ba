/*
 * Base class for a camera device connection that passes device events to a single ACameraListener.
 * Subclasses do the preview, shot, moisture and connection work and report results through the
 * protected on* methods. Key, message, preview-ready and preview-failed events are posted through
 * a Handler to the thread that built the object. Preview frames, shots, idle values and moisture
 * values reach the listener on the calling thread. Connection state sits in a static field, so
 * every instance reads and writes the same current state.
 */
package com.talvatia.solutionist.artistry.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talvatia.solutionist.artistry.utils.Log;

public abstract class ACamera {
	/**
	 * This field is static and shared by all instances, while the previous state below belongs to
	 * each instance.
	 */
	private static CONNECTION_STATE mConnectionState = CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED;
	private CONNECTION_STATE mPrevConnectionState;
	private ACameraListener mListener = null;
	private boolean mKeyEnable = true;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so an instance must
	 * be created on a thread that has one.
	 */
	private Handler mHandler = new Handler();

	public abstract void startPreview();

	public abstract void stopPreview();

	public abstract void takeShot(boolean takeShot);

	protected abstract void afterConnectWifi();

	public static CONNECTION_STATE getConnectionState() {
		return mConnectionState;
	}

	public CONNECTION_STATE getPrevConnectionState() {
		return mPrevConnectionState;
	}

	public void setConnectionState(CONNECTION_STATE connectionState) {
		mPrevConnectionState = mConnectionState;
		mConnectionState = connectionState;
		Log.v("AP", "change state to : " + mConnectionState + ", prev : " + mPrevConnectionState
				+ ", mListener : " + mListener);
		// The listener hears of the change on the caller's thread before afterConnectWifi runs.
		if(mListener != null){
			mListener.onConnection(connectionState);
		}
		
		Log.v("SE_REQ", "state : " + connectionState);
		if(connectionState == CONNECTION_STATE.CONNECTION_STATE_WIFI){
			afterConnectWifi();
		}
	}

	public void setKeyEnable(boolean enable){
		mKeyEnable = enable;
	}
	public void onKey(final KEY_ID keyId, final KEY_STATE state) {
		Log.v("PA", "mListener : " + mListener);
		if(mListener != null){
			Log.v("PA", "mKeyEnable : " + mKeyEnable);
			// While keys are disabled, only the camera menu key is dropped; every other key still
			// passes.
			if(mKeyEnable || keyId != KEY_ID.KEY_ID_MENU_CAMERA){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// This is checked again because the listener may be removed between
						// posting and running.
						if(mListener != null){
							mListener.onKey(keyId, state);
						}
					}
				});
			}
		}
	}

	protected void onPreview(byte[] preview) {
		if(mListener != null){
			mListener.onPreview(preview);
		}
	}

	protected void onMessageReceived(final String message) {
		Log.v("AP", "onMessageReceived, mListener : " + mListener);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Log.v("AP", "onMessageReceived, send to mListener : " + mListener);
				if(mListener != null){
					mListener.onMessageReceived(message);
				}
			}
		});
	}
	
	protected void onPreviewReady() {
		if(mListener != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.v("WE", "call from ACamera");
					if(mListener != null){
						mListener.onPreviewReady();
					}
				}
			});
		}
	}
	
	protected void onPreviewFailed() {
		if(mListener != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mListener != null){
						mListener.onPreviewFailed();
					}
				}
			});
		}
	}

	protected void onShot(byte[] picture) {
		if (mListener != null) {
			mListener.onShot(picture);
		}
		// The broadcast is sent even when no listener is set.
		getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
	}

	protected void onIdle(int idleValue) {
		if (mListener != null) {
			mListener.onIdle(idleValue);
		}
	}

	protected void onMoisture(int moistureValue) {
		if (mListener != null) {
			mListener.onMoisture(moistureValue);
		}
		getContext().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
	}

	public void setCameraListener(ACameraListener listener) {
		mListener = listener;
	}

	public boolean removeCameraListener(ACameraListener listener) {

		if (mListener == listener) {
			mListener = null;
			return true;
		}
		return false;
	}

	protected abstract Context getContext();
	
	public abstract void doMoisture();

}
