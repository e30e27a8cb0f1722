/*
 * Stores the local video flag on the manager and applies it to the video track if one exists.
 */
package com.zalmemex.tblockrtc2;

class SetVideoEnabledTask implements Runnable {
  final MediaResourceManager manager;
  private final boolean enabled;

  SetVideoEnabledTask(MediaResourceManager manager, boolean enabled) {
    this.manager = manager;
    this.enabled = enabled;
  }

  public void run() {
    manager.videoEnabled = enabled;
    if(manager.videoTrack != null) {
      manager.videoTrack.setEnabled(manager.videoEnabled);
    }

  }
}
