/*
 * Writes each autofocus start or stop notification from the camera to the log at error level,
 * tagged with this class's simple name.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.hardware.Camera;

import com.zalmemex.tblock.android.util.Logger;

class AutoFocusMoveLogger implements Camera.AutoFocusMoveCallback {
	
	final Controller controller;

	AutoFocusMoveLogger(Controller controller) {
		this.controller = controller;
	}
	
	public void onAutoFocusMoving(boolean start, Camera camera) {
		Logger.error(getClass().getSimpleName(), "onAutoFocusMoving start : " + start);
	}
}
