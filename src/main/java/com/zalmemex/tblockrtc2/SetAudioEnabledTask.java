package com.zalmemex.tblockrtc2;

class SetAudioEnabledTask implements Runnable {
  final MediaResourceManager manager;
  private final boolean enabled;

  SetAudioEnabledTask(MediaResourceManager manager, boolean enabled) {
    this.manager = manager;
    this.enabled = enabled;
  }

  public void run() {
    // The audio flag lives in the manager's ready field and is stored even without an audio track.
    manager.ready = enabled;
    if(manager.audioTrack != null) {
      manager.audioTrack.setEnabled(manager.ready);
    }
  }
}
