/*
 * Turns each chat message heard on the channel into handler message 1121, with senderId,
 * senderName and message in its Bundle, and sends it to the player's handler.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.tblock.poa.core.listener.OnMessageReceivedListener;

/**
 * Posts a chat message of the channel as 1121 (senderId, senderName, message).
 */
class MessageReceivedListener implements OnMessageReceivedListener {
	final PTTPlayer player;
	MessageReceivedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onMessageReceived(String senderId, String senderName, String message) {
		Message msg = Message.obtain();
		msg.what = 1121;
		Bundle bundle = new Bundle();
		bundle.putString("senderId", senderId);
		bundle.putString("senderName", senderName);
		bundle.putString("message", message);
		msg.setData(bundle);
		// With no handler set, the message is dropped and nothing is logged as chat.
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}
}
