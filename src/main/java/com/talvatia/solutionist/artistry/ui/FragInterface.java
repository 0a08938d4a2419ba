/*
 * Declares the lifecycle, broadcast-registration and key-listener methods that Frag also defines,
 * with matching signatures.
 */
package com.talvatia.solutionist.artistry.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public interface FragInterface {
	String getString(int id);
	Activity getActivity();
	String[] registBroadcastList();
	void refreshTitle();
	void notifyDiagnosis();
	void onResume();
	boolean isResumed();
	void onPause();
	void onReceive(Context context, Intent intent);
	KeyListener getKeyListener();
	void setKeyListener(boolean listen);
}
