/*
 * Adapter for ACameraListener that leaves only onKey abstract, so a subclass reacting to device
 * keys supplies just that one callback. Preview and shot frames return true, while the connection,
 * disconnection, moisture, idle, ready, failed and message callbacks return false. The
 * preview-ready, preview-failed and message callbacks also log under the READY tag.
 */
package com.talvatia.solutionist.artistry.ui;

import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.utils.Log;

public abstract class KeyListener implements ACameraListener {

	public boolean onPreview(byte[] nv21) {
		return true;
	}
	
	public boolean onShot(byte[] nv21) {
		return true;
	}

	public boolean onConnection(CONNECTION_STATE state) {
		return false;
	}

	public boolean onDisconnection() {
		return false;
	}
	
	public boolean onMoisture(int value) {
		return false;
	}
	
	public boolean onIdle(int value) {
		return false;
	}
	
	public abstract boolean onKey(KEY_ID id, KEY_STATE state);
	
	@Override
	public boolean onPreviewReady() {
		Log.v("READY", "KeyListener");
		return false;
	}

	@Override
	public boolean onPreviewFailed() {
		Log.v("READY", "KeyListener");
		return false;
	}

	@Override
	public boolean onMessageReceived(String msg) {
		Log.v("READY","onMessageReceived");
		return false;
	}
}
