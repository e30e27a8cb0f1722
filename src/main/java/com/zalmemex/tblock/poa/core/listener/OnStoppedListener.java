package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when the session has stopped.
 */
public interface OnStoppedListener {
	void onStopped();
}
