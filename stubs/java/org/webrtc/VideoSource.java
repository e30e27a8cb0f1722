package org.webrtc;

/**
 * Stand-in for WebRTC's VideoSource: the capturer that feeds it.
 */
public class VideoSource {
	final VideoCapturer capturer;

	VideoSource(VideoCapturer capturer) {
		this.capturer = capturer;
	}
}
