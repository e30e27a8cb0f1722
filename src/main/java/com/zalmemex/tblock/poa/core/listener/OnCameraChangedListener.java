package com.zalmemex.tblock.poa.core.listener;

/**
 * Told which camera is in use after a preview start.
 */
public interface OnCameraChangedListener {
	void onCameraChanged(String camera);
}
