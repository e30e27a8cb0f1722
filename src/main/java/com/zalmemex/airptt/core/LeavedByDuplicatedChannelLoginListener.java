package com.zalmemex.airptt.core;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnLeavedByDuplicatedChannelLoginListener;

/**
 * The channel dropped this device because the same login joined from another one: posts 1126.
 */
class LeavedByDuplicatedChannelLoginListener implements OnLeavedByDuplicatedChannelLoginListener {
	final PTTPlayer player;
	LeavedByDuplicatedChannelLoginListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onLeavedByDuplicatedChannelLogin() {
		FileLogger.write("leaved by duplicated channel login", player.getDebugInfo());
		if (null != player.handler)
			player.handler.sendEmptyMessage(1126);
	}
}
