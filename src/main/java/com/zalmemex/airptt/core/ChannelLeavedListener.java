/*
 * Handles the channel's leave event: it writes it to the file log, stores the new user count on
 * the player and posts 1125 to the player's handler.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnChannelLeavedListener;

/**
 * Posts a user leaving the channel as 1125 (userId, userName, userCount).
 */
class ChannelLeavedListener implements OnChannelLeavedListener {
	final PTTPlayer player;
	ChannelLeavedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onChannelLeaved(String userId, String userName, int userCount, int sessionId) {
		FileLogger.write("leaved", userId, "" + userCount);
		Message msg = Message.obtain();
		msg.what = 1125;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("userId", userId);
		bundle.putCharSequence("userName", userName);
		bundle.putInt("userCount", userCount);
		msg.setData(bundle);
		// The count is stored even when no handler is set, so the player keeps the latest count.
		player.userCount = userCount;
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}
}
