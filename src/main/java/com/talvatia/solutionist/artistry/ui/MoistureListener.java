/*
 * Adapter for ACameraListener that leaves only onMoisture abstract, for a subclass that needs just
 * moisture readings. Every other callback returns false, including preview and shot frames,
 * whereas KeyListener returns true for those two. The preview-ready and preview-failed callbacks
 * log under the READY tag.
 */
package com.talvatia.solutionist.artistry.ui;

import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;
import com.talvatia.solutionist.artistry.utils.Log;

public abstract class MoistureListener implements ACameraListener {

	public boolean onPreview(byte[] nv21) {
		return false;
	}
	
	public boolean onShot(byte[] nv21) {
		return false;
	}

	public boolean onConnection(CONNECTION_STATE state) {
		return false;
	}

	public abstract boolean onMoisture(int value);
	
	public boolean onDisconnection() {
		return false;
	}
	
	public boolean onKey(KEY_ID id, KEY_STATE state) {
		return false;
	}
	
	@Override
	public boolean onPreviewReady() {
		Log.v("READY", "MoistureListener");
		return false;
	}

	@Override
	public boolean onPreviewFailed() {
		Log.v("READY", "MoistureListener");
		return false;
	}

	@Override
	public boolean onMessageReceived(String msg) {
		return false;
	}
	
}
