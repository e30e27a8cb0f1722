package com.zalmemex.airptt.core;

import com.zalmemex.tblock.poa.core.listener.OnTrackDataReceivedListener;

/**
 * Encoded audio as it arrives; the app uses only the rendered audio (TrackDataRenderedListener).
 */
class TrackDataReceivedListener implements OnTrackDataReceivedListener {
	final PTTPlayer player;
	TrackDataReceivedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onTrackDataReceived(int trackType, byte[] data, int offset, int length, long timestamp) {
	}
	@Override
	public void onTrackDataReceived(int trackType, byte[] data, int offset, int length, long timestamp, int trackID) {
	}
}
