/*
 * Runnable that fetches the telephony service through the controller's Android context and stores
 * it on the controller. It then registers the controller's phone state listener for call state
 * changes only.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PhoneStateListenerStarter implements Runnable {
	
	final Controller controller;

	PhoneStateListenerStarter(Controller controller) {
		this.controller = controller;
	}
	
	public void run() {
		// The manager is stored on the controller before listening starts.
		controller.telephonyManager = (TelephonyManager) Controller.getAndroidContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Registration uses whatever phoneStateListener the controller holds at the moment run
		// executes.
		controller.telephonyManager.listen(controller.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
