/*
 * Receives the player's started notification. It logs the base timestamps and media info, stores
 * the audio info on the owner's player view, posts message 1105 to the owner's handler, and
 * finally marks the owner as started.
 */
package com.zalmemex.tblock.poa.ui;

import android.os.Message;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.VideoInfo;
import com.zalmemex.tblock.poa.core.listener.OnStartedListener;

class StartedHandler implements OnStartedListener {
	final UiStateHolder owner;

	StartedHandler(UiStateHolder holder) {
		this.owner = holder;
	}

	public void onStarted(long videoBaseTS, long audioBaseTS, long metaDataBaseTS, VideoInfo videoInfo, AudioInfo audioInfo) {
		if (Logger.isDebugEnabled()) {
			Logger.debug("onStarted", "videoBaseTS=" + videoBaseTS + ", audioBaseTS=" + audioBaseTS + ", metaBaseTS=" + metaDataBaseTS);
		}
		// This call has no enabled check around it, but Logger.debug still drops it when debug is
		// off.
		Logger.debug("onStarted", "videoInfo=" + videoInfo + ", audioInfo=" + audioInfo);
		this.owner.playerView.audioInfo = audioInfo;
		Message message = Message.obtain();
		message.what = 1105;
		this.owner.handler.sendMessage(message);
		// The flag is set after the message is posted, so handler code can run before started
		// becomes true.
		this.owner.started = true;
	}
}
