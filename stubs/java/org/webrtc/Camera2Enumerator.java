package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's Camera2Enumerator. This stand-in has no camera2 path: isSupported is
 * always false, so callers take Camera1Enumerator, whose listing this class shares.
 */
public class Camera2Enumerator extends Camera1Enumerator {
	public Camera2Enumerator(Context context) {
		super(true);
	}

	public static boolean isSupported(Context context) {
		return false;
	}
}
