package com.zalmemex.tblockrtc2;

class SetAudioEnabledTask implements Runnable {
  final MediaResourceManager manager;
  private final boolean enabled;

  SetAudioEnabledTask(MediaResourceManager manager, boolean enabled) {
    this.manager = manager;
    this.enabled = enabled;
  }

  public void run() {
    // The flag is stored even when there is no audio track yet.
    manager.audioEnabled = enabled;
    if(manager.audioTrack != null) {
      manager.audioTrack.setEnabled(manager.audioEnabled);
    }
  }
}
