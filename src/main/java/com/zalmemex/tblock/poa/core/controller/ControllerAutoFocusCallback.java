/*
 * Handles the end of an autofocus run. It logs whether focus succeeded, cancels the camera's
 * autofocus, and then hands the camera to the controller through its static completion hook.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.hardware.Camera;

import com.zalmemex.tblock.android.util.Logger;

class ControllerAutoFocusCallback implements Camera.AutoFocusCallback {
	
	final Controller controller;

	ControllerAutoFocusCallback(Controller controller) {
		this.controller = controller;
	}
	
	public void onAutoFocus(boolean success, Camera camera) {
		Logger.error(getClass().getSimpleName(), "onAutoFocus success : " + success);
		camera.cancelAutoFocus();
		Controller.onAutoFocusCompleted(this.controller, camera);
	}
}
