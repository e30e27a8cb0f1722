/*
 * Switches camera when video calls are enabled, at least two cameras exist and a capturer is
 * present; otherwise it logs an error with the failing values.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

import org.webrtc.CameraVideoCapturer;

class SwitchCameraTask implements Runnable {
  final MediaResourceManager manager;

  SwitchCameraTask(MediaResourceManager manager) {
    this.manager = manager;
  }

  public void run() {
    if(manager.connectionParameters.videoCallEnabled && manager.cameraCount >= 2 && manager.videoCapturer != null) {
      Logger.d("MediaResourceManager", "Switch camera");
      // A capturer that is not a CameraVideoCapturer makes this cast throw ClassCastException;
      // null means no completion callback.
      CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer)manager.videoCapturer;
      cameraVideoCapturer.switchCamera(null);
    } else {
      Logger.e("MediaResourceManager", "Failed to switch camera. Video: " + manager.connectionParameters.videoCallEnabled + ". . Number of cameras: " + manager.cameraCount);
    }

  }
}
