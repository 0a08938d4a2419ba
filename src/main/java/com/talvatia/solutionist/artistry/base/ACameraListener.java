/*
 * Callbacks that ACamera delivers for keys, connection changes, preview frames, messages, shots,
 * idle values and moisture values; ACamera discards the booleans these return.
 */
package com.talvatia.solutionist.artistry.base;

public interface ACameraListener {
	abstract boolean onKey(KEY_ID keyId, KEY_STATE keyState);
	abstract boolean onConnection(CONNECTION_STATE connectionState);
	abstract boolean onPreview(byte[] picture);
	abstract boolean onMessageReceived(String message);
	abstract boolean onShot(byte[] picture);
	abstract boolean onIdle(int idleValue);
	abstract boolean onMoisture(int moistureValue);
	
	abstract boolean onDisconnection();
	abstract boolean onPreviewReady();
	abstract boolean onPreviewFailed();
}
