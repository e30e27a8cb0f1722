package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of a custom message from another user: its command code and bytes.
 */
public interface OnCustomMessageReceivedListener {
	void onCustomMessageReceived(byte commandCode, byte[] message, int length);
}
