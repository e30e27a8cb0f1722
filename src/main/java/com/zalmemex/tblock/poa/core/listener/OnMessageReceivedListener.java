package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of a text message from another user of the channel.
 */
public interface OnMessageReceivedListener {
	void onMessageReceived(String senderId, String senderName, String message);
}
