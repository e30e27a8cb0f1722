package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of each PCM block played. originType 1 is channel talk, 2 a group call.
 */
public interface OnTrackDataRenderedListener {
	void onTrackDataRendered(int trackType, int trackCodecType, byte[] buf, int offset, int length, long duration);

	void onTrackDataRendered(int trackType, int trackCodecType, byte[] buf, int offset, int length, long duration, int originType);
}
