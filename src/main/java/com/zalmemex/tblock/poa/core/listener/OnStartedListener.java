package com.zalmemex.tblock.poa.core.listener;

import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.VideoInfo;

/**
 * Told when the session has joined its channel and started.
 */
public interface OnStartedListener {
	void onStarted(long videoBaseTS, long audioBaseTS, long metaDataBaseTS, VideoInfo videoInfo, AudioInfo audioInfo);
}
