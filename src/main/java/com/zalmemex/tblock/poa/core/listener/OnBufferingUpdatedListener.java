package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of the receive buffering progress.
 */
public interface OnBufferingUpdatedListener {
	void onBufferingUpdate(int percent);
}
