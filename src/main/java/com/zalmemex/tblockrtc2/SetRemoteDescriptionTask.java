/*
 * Hands a remote session description to the connection's setRemoteDescriptionSync, so the work
 * runs on whichever thread executes this task.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.SessionDescription;

class SetRemoteDescriptionTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final SessionDescription description;

  SetRemoteDescriptionTask(TBlockRtcPeerConnection connection, SessionDescription description) {
    this.connection = connection;
    this.description = description;
  }

  public void run() {
    connection.setRemoteDescriptionSync(this.description);
  }
}
