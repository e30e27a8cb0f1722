/*
 * Handles the channel's keep-alive by writing a debug log line with the player's debug info; no
 * state changes.
 */
package com.zalmemex.airptt.core;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnKeepAliveReceivedListener;

/**
 * The channel's keep-alive; only logged.
 */
class KeepAliveReceivedListener implements OnKeepAliveReceivedListener {
	final PTTPlayer player;
	KeepAliveReceivedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onKeepAliveReceived() {
		// The check skips building the getDebugInfo string when debug logging is off.
		if (Logger.isDebugEnabled())
			Logger.debug(PTTPlayer.class.getSimpleName(), "onKeepAliveReceived" + player.getDebugInfo());
	}
}
