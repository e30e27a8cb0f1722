/*
 * Handles a lock event: it clears the player's starting flag, records the locker name on success
 * and posts 1122 to the player's handler. totSec is not passed on.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnChannelLockedListener;

/**
 * Posts the answer to a lock request, or another user's lock, as 1122 (success "true"/"false",
 * lockerId, userName, location "lat|lng").
 */
class ChannelLockedListener implements OnChannelLockedListener {
	final PTTPlayer player;
	ChannelLockedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onChannelLocked(boolean success, String lockerId, String lockerName, String location, int totSec) {
		FileLogger.write("locked", "" + success, lockerId, location);
		Message msg = Message.obtain();
		msg.what = 1122;
		Bundle bundle = new Bundle();
		// success travels as the string "true" or "false", not as a boolean.
		bundle.putCharSequence("success", String.valueOf(success));
		bundle.putCharSequence("lockerId", lockerId);
		bundle.putCharSequence("userName", lockerName);
		bundle.putCharSequence("location", location);
		msg.setData(bundle);
		// Any lock answer, successful or not, ends the starting state. A failed answer leaves
		// lockerName as it was.
		player.starting = false;
		if (success)
			player.lockerName = lockerName;
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}
}
