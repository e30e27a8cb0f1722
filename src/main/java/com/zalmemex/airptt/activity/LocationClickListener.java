/*
 * On a click, opens the map screen for the locker held in the WalkieTalkie's pttContext, passing
 * the locker's name and location.
 */
package com.zalmemex.airptt.activity;

import android.view.View;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.tblock.android.util.Logger;

class LocationClickListener implements View.OnClickListener {
	final WalkieTalkie walkieTalkie;
	LocationClickListener(WalkieTalkie walkieTalkie){
		this.walkieTalkie = walkieTalkie;
	}
	@Override
	public void onClick(View v) {
		Logger.debug(wtConst.TAGS, "initListener text_location");
		String location = walkieTalkie.pttContext.getLockerLocation();
		// A null or empty location skips the map, so the click then only logs.
		if ( location != null && location.length() > 0 ) {
			walkieTalkie.showGoogleMapActivity(walkieTalkie.pttContext.getLockerName(), location);
		}
	} 
}
