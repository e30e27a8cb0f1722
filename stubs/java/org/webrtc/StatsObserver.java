package org.webrtc;

/**
 * Stand-in for WebRTC's StatsObserver: receives the reports of PeerConnection.getStats.
 */
public interface StatsObserver {
	void onComplete(StatsReport[] reports);
}
