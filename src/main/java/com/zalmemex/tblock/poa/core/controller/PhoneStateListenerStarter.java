package com.zalmemex.tblock.poa.core.controller;

import android.telephony.TelephonyManager;

/**
 * Registers the controller's phone-state listener for call-state changes.
 */
class PhoneStateListenerStarter implements Runnable {
	
	final Controller controller;

	PhoneStateListenerStarter(Controller controller) {
		this.controller = controller;
	}
	
	public void run() {
		// "phone" is the telephony service name. The manager is stored on the controller before
		// listening starts.
		controller.telephonyManager = (TelephonyManager) Controller.getAndroidContext().getSystemService("phone");
		// 32 = PhoneStateListener.LISTEN_CALL_STATE
		controller.telephonyManager.listen(controller.phoneStateListener, 32);
	}
}
