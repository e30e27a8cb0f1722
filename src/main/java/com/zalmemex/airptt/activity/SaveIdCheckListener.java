package com.zalmemex.airptt.activity;

import android.widget.CompoundButton;

class SaveIdCheckListener implements CompoundButton.OnCheckedChangeListener {
	final login loginScreen;
	SaveIdCheckListener(login loginScreen){
		this.loginScreen = loginScreen;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only mirrors the box into saveIdEnabled. Nothing is written to preferences here.
		if (isChecked) {
			loginScreen.saveIdEnabled = true;
    	} 
    	else {
    		loginScreen.saveIdEnabled = false;
    	}

	}        	
}
