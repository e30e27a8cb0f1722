/*
 * Mirrors the login screen's auto-login checkbox into autoLoginEnabled; checking it also checks
 * and locks both save boxes, and unchecking unlocks them but leaves them checked.
 */
package com.zalmemex.airptt.activity;

import android.widget.CompoundButton;

class AutoLoginCheckListener implements CompoundButton.OnCheckedChangeListener {
	final login loginScreen;
	AutoLoginCheckListener(login loginScreen){
		this.loginScreen = loginScreen;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
        	loginScreen.autoLoginEnabled = true; 
        	// When a save box changes state this also fires its own listener, which sets its flag
        	// true.
        	loginScreen.saveIdCheck.setChecked(true);
        	loginScreen.saveIdCheck.setEnabled(false);
        	loginScreen.savePasswordCheck.setChecked(true);
        	loginScreen.savePasswordCheck.setEnabled(false);
	    } 
	    else {
	       	loginScreen.autoLoginEnabled = false;
	       	loginScreen.saveIdCheck.setEnabled(true);
        	loginScreen.savePasswordCheck.setEnabled(true);
	    }
	}        	
}
