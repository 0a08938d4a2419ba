/*
 * An adapter for ACameraListener. The key, connection, disconnection, moisture and idle callbacks
 * return false by default, so subclasses override only those they need. onPreview and onShot stay
 * abstract and must always be implemented.
 */
package com.talvatia.solutionist.artistry.ui;

import com.talvatia.solutionist.artistry.base.ACameraListener;
import com.talvatia.solutionist.artistry.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry.base.KEY_ID;
import com.talvatia.solutionist.artistry.base.KEY_STATE;

public abstract class CameraListener implements ACameraListener {
	@Override
	public boolean onKey(KEY_ID keyid, KEY_STATE keystate){
		return false;
	}

	@Override
	public boolean onConnection(CONNECTION_STATE st) {
		return false;
	}

	@Override
	public boolean onDisconnection() {
		return false;
	}

	@Override
	public boolean onMoisture(int value) {
		return false;
	}

	@Override
	public boolean onIdle(int value) {
		return false;
	}

	@Override
	public abstract boolean onPreview(byte[] data);

	@Override
	public abstract boolean onShot(byte[] data);
}
