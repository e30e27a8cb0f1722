package org.webrtc;

/**
 * Stand-in for WebRTC's AudioSource; no microphone is opened.
 */
public class AudioSource {
	public void dispose() {
	}
}
