package org.webrtc;

/**
 * Stand-in for WebRTC's MediaCodecVideoEncoder: this stand-in has no hardware encoder.
 */
public class MediaCodecVideoEncoder {
	public static boolean isVp8HwSupported() {
		return false;
	}
}
