/*
 * Click handler that tells the WalkieTalkie reached through the given
 * ShowTutorialServerInfoRunnable to dismiss its server-info tutorial.
 */
package com.zalmemex.airptt.activity;

import android.view.View;

class HolderClickListener implements View.OnClickListener {
	final ShowTutorialServerInfoRunnable holder;
	HolderClickListener(ShowTutorialServerInfoRunnable holder){
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		holder.walkieTalkie.dismissServerInfoTutorial();
	}        	
}
