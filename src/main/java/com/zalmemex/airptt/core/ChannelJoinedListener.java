/*
 * Handles the engine's channel-joined callback for a PTTPlayer. It first re-checks the player's
 * PTT info and stops the player if that check fails. Otherwise it records the user count and
 * captures the group session id when the joining user is the current server user. It then posts a
 * message with what 1124 to the player's handler, carrying the user id, nickname and count.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnChannelJoinedListener;

class ChannelJoinedListener implements OnChannelJoinedListener {
	final PTTPlayer player;
	ChannelJoinedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onChannelJoined(String userId,
			String userNick, 
			int userCount, 
			int sessionId) {
		if (Logger.isDebugEnabled()) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "onChannelJoined");
		}
		// When checkPttInfo fails, the player is stopped and no message is posted, so the handler
		// never learns of this join.
		if (!player.checkPttInfo()) {
			FileLogger.write("joined ", "checkPTTInfo false");
			player.stop();
			return;
		}

		Message msg = Message.obtain();
		msg.what = 1124;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("userId", userId);
		bundle.putCharSequence("userName", userNick);
		bundle.putInt("userCount", userCount);
		msg.setData(bundle);

		if (player.session.curServer.userId.equals(userId)) {
			// Only the first join of the local user sets groupSessionId. A nonzero value is kept
			// until StartedListener or StoppedListener resets it to 0.
			if (player.groupSessionId == 0) {
				player.groupSessionId = sessionId;
			}
			FileLogger.write("JoinedChannel", "getGroupChannelUserID : " + player.channelView.getGroupChannel().getGroupChannelUserID());
			// Player info is sent only when a group channel user id is set, meaning it is neither
			// null nor empty.
			if (player.channelView.getGroupChannel().getGroupChannelUserID() != null && !player.channelView.getGroupChannel().getGroupChannelUserID().equals("")) {
				player.sendPlayerInfo2(player.channelView);
			}
		}
		player.userCount = userCount;
		FileLogger.write("joined", player.mediaPlayer.getDataSourceUri(),
				userId, "" + userCount);
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}
}
