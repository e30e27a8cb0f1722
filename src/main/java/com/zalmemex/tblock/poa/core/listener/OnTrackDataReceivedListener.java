package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of each encoded audio frame received, before decoding.
 */
public interface OnTrackDataReceivedListener {
	void onTrackDataReceived(int trackType, byte[] data, int offset, int length, long timestamp);

	void onTrackDataReceived(int trackType, byte[] data, int offset, int length, long timestamp, int trackID);
}
