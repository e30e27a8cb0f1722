package org.webrtc;

/**
 * Stand-in for WebRTC's CameraVideoCapturer: a camera capturer that can switch to the next camera.
 */
public interface CameraVideoCapturer extends VideoCapturer {
	interface CameraEventsHandler {
	}

	interface CameraSwitchHandler {
	}

	void switchCamera(CameraSwitchHandler switchEventsHandler);
}
