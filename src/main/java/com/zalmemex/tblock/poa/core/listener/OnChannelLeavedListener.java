package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when another user leaves the channel.
 */
public interface OnChannelLeavedListener {
	void onChannelLeaved(String userId, String userName, int userCount, int sessionId);
}
