package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when a user, this one included, joins the channel.
 */
public interface OnChannelJoinedListener {
	void onChannelJoined(String userId, String userName, int userCount, int sessionId);
}
