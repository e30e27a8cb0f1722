/*
 * Handles an unlock event: it writes it to the file log, clears the player's lockerName and posts
 * 1123 with the locker's id and name to the player's handler.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnChannelUnlockedListener;

/**
 * Posts the end of a lock as 1123 (lockerId, userName).
 */
class ChannelUnlockedListener implements OnChannelUnlockedListener {
	final PTTPlayer player;
	ChannelUnlockedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onChannelUnlocked(String lockerId, String lockerName) {
		FileLogger.write("unlocked", lockerId);
		Message msg = Message.obtain();
		msg.what = 1123;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("lockerId", lockerId);
		bundle.putCharSequence("userName", lockerName);
		msg.setData(bundle);
		// Cleared before posting, so the code handling 1123 already finds no locker on the player.
		player.lockerName = "";
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}
}
