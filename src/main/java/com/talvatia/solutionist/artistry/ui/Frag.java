/*
 * Gives an Activity-backed screen a simple lifecycle. onResume registers a broadcast receiver for
 * the actions in registBroadcastList and pushes getKeyListener's listener to the front of
 * CameraData's key list; onPause undoes both. Subclasses override registBroadcastList, onReceive,
 * refreshTitle and getKeyListener, whose defaults do nothing or return empty or null.
 */
package com.talvatia.solutionist.artistry.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Frag {
	private BroadcastReceiver mBroadcastReceiver = null;
	private Activity mActivity = null;
	private boolean mIsResumed = false;

	public Frag(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getString(int id) {
		return getActivity().getString(id);
	}

	public String[] registBroadcastList() {
		return new String[]{ };
	}

	public void refreshTitle() {
	}

	/**
	 * Sends the ACTION_DIAGNOSIS_COMPLETE broadcast first, then runs refreshTitle on the UI
	 * thread. Any exception there is printed, not thrown.
	 */
	public void notifyDiagnosis() {
		getActivity().sendBroadcast(new Intent("ACTION_DIAGNOSIS_COMPLETE"));
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					refreshTitle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pair each call with onPause: each onResume adds the key listener again, and each onPause
	 * removes only one copy.
	 */
	public void onResume() {
		mIsResumed = true;

		IntentFilter filter = new IntentFilter();
		for (String action : registBroadcastList()) {
			filter.addAction(action);
		}

		// With no actions, no receiver is registered. Any earlier receiver is unregistered first,
		// so a second onResume leaves only one receiver.
		if (registBroadcastList().length > 0) {
			if (mBroadcastReceiver != null) {
				getActivity().unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Frag.this.onReceive(context, intent);
				}
			};
			getActivity().registerReceiver(mBroadcastReceiver, filter);
		}

		setKeyListener(true);
	}

	public boolean isResumed() {
		return mIsResumed;
	}

	public void onPause() {
		mIsResumed = false;

		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

		setKeyListener(false);
	}

	public void onReceive(Context context, Intent intent) {
	}

	public KeyListener getKeyListener() {
		return null;
	}

	/**
	 * Does nothing when getKeyListener returns null, as it does by default.
	 */
	public void setKeyListener(boolean listen) {
		KeyListener listener = getKeyListener();
		if (listener != null) {
			if (listen) CameraData.getInstance().setKeyListener( listener );
			else CameraData.getInstance().removeKeyListener( listener );
		}
	}
}
