package com.zalmemex.airptt.popup;

import android.content.Context;

import com.zalmemex.airptt.R;

/**
 * The server-info tutorial bubble, laid out like the lock-info one.
 */
public class TutorialServerInfoPopup extends TutorialLockInfoPopup {

	public TutorialServerInfoPopup(Context context) {
		super(context, R.layout.tutorial_server_info);
	}
}
