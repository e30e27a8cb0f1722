/*
 * Restarts camera capture after a stop, using the maximum width, height and frame rate from the
 * connection parameters, and then clears the stopped flag.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

class RestartVideoSourceTask implements Runnable {
  final MediaResourceManager manager;

  RestartVideoSourceTask(MediaResourceManager manager) {
    this.manager = manager;
  }

  public void run() {
    if (manager.videoSource != null && manager.videoStopped) {
      Logger.d("MediaResourceManager", "Restart video source.");
      // Without a camera or a capturer the flag is still cleared, so a later restart does nothing.
      if(manager.cameraCount > 0 && manager.videoCapturer != null) {
        int width = manager.connectionParameters.videoWidthMax;
        int height = manager.connectionParameters.videoHeightMax;
        int framerate = manager.connectionParameters.videoFpsMax;
        Logger.d("MediaResourceManager", "startVideoSource: width=" + width + ", height=" + height + ", framerate=" + framerate);
        manager.videoCapturer.startCapture(width, height, framerate);
      }

      manager.videoStopped = false;
    }

  }
}
