package com.zalmemex.airptt.activity;

import android.widget.CompoundButton;

class SavePasswordCheckListener implements CompoundButton.OnCheckedChangeListener{
    		final login loginScreen;
    		SavePasswordCheckListener(login loginScreen){
    			this.loginScreen = loginScreen;
    		}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// At the next login press this flag decides whether the raw password is stored or
				// cleared.
				if (isChecked) {
					loginScreen.savePasswordEnabled = true;
		        	} 
		        	else {
		        		loginScreen.savePasswordEnabled = false;
		        	}
			}        	
        }
