package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when the relay answers a keep-alive.
 */
public interface OnKeepAliveReceivedListener {
	void onKeepAliveReceived();
}
