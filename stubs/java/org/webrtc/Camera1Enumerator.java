/*
 * Capturers here only record state, which the PeerConnection stub reads for its stats.
 */
package org.webrtc;

import android.hardware.Camera;

/**
 * Stand-in for WebRTC's Camera1Enumerator: the cameras android.hardware.Camera reports, named
 * "Camera <index>". Its capturer keeps the requested format and the camera in use; it opens no
 * camera and produces no frames.
 */
public class Camera1Enumerator implements CameraEnumerator {
	public Camera1Enumerator(boolean captureToTexture) {
	}

	public String[] getDeviceNames() {
		String[] names = new String[Camera.getNumberOfCameras()];
		for (int i = 0; i < names.length; i++) {
			names[i] = "Camera " + i;
		}
		return names;
	}

	private static int facing(String deviceName) {
		String[] names = new Camera1Enumerator(true).getDeviceNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(deviceName)) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				return info.facing;
			}
		}
		return -1;
	}

	public boolean isFrontFacing(String deviceName) {
		return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public boolean isBackFacing(String deviceName) {
		return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
		if (facing(deviceName) < 0) {
			throw new IllegalArgumentException("No camera " + deviceName);
		}
		return new Capturer(this, deviceName);
	}

	/** Captures from one camera; switchCamera moves to the next one listed. */
	static class Capturer implements CameraVideoCapturer {
		private final CameraEnumerator enumerator;
		String deviceName;
		int width;
		int height;
		int framerate;
		boolean capturing;

		Capturer(CameraEnumerator enumerator, String deviceName) {
			this.enumerator = enumerator;
			this.deviceName = deviceName;
		}

		public void startCapture(int width, int height, int framerate) {
			this.width = width;
			this.height = height;
			this.framerate = framerate;
			capturing = true;
		}

		public void stopCapture() throws InterruptedException {
			capturing = false;
		}

		/**
		 * The handler is never called, whereas WebRTC's capturer reports to it when the switch
		 * finishes or fails.
		 */
		public void switchCamera(CameraSwitchHandler switchEventsHandler) {
			String[] names = enumerator.getDeviceNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(deviceName)) {
					deviceName = names[(i + 1) % names.length];
					break;
				}
			}
		}
	}
}
