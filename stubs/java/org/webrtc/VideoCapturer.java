package org.webrtc;

/**
 * Stand-in for WebRTC's VideoCapturer: starts and stops capture at a format.
 */
public interface VideoCapturer {
	void startCapture(int width, int height, int framerate);

	void stopCapture() throws InterruptedException;
}
