/*
 * On the engine's stopped callback, clears the group lock flag and groupSessionId, so the next
 * session starts unlocked and records a new group id on join. It then posts a message with what
 * 1104 to the player's handler if one is set.
 */
package com.zalmemex.airptt.core;

import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnStoppedListener;

class StoppedListener implements OnStoppedListener {
	final PTTPlayer player;
	StoppedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onStopped() {
		if (Logger.isDebugEnabled()) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "onStopped");
		}
		Message msg = Message.obtain();
		msg.what = 1104;
		// group call (+)
		player.groupLocked = false;
		FileLogger.write("stoped", player.mediaPlayer.getDataSourceUri());
		player.groupSessionId = 0;
		// group call (-)
		if (null != player.handler)
			player.handler.sendMessage(msg);					
	}
}
