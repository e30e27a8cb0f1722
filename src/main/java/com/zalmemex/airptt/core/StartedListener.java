/*
 * Handles the engine's started callback. When the player's PTT info still checks out, it resets
 * groupSessionId to 0, so the next local join in ChannelJoinedListener records a fresh id, and
 * posts a message with what 1105 to the handler. Otherwise it logs and stops the player without
 * posting anything.
 */
package com.zalmemex.airptt.core;

import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.VideoInfo;
import com.zalmemex.tblock.poa.core.listener.OnStartedListener;

class StartedListener implements OnStartedListener {
	final PTTPlayer player;
	StartedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onStarted(
			final long totalTime,
			final long videoDuration,
			final long audioDuration,
			final VideoInfo videoInfo,
			final AudioInfo audioInfo) {
		if (Logger.isDebugEnabled()) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "onStarted");
		}
		
		if (player.checkPttInfo()) {
			Message msg = Message.obtain();
			msg.what = 1105;
			// group call (+)
			FileLogger.write("started", player.mediaPlayer.getDataSourceUri());
			player.groupSessionId = 0;
			// group call (-)
			if (null != player.handler)
				player.handler.sendMessage(msg);
		} else {
			FileLogger.write("started", "checkPTTInfo false " + player.mediaPlayer.getDataSourceUri());
			player.stop();
		}
	}
}
