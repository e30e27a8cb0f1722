/*
 * Applies a local session description to the underlying PeerConnection, with the connection as the
 * observer for success or failure; does nothing once the PeerConnection is null.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

import org.webrtc.SessionDescription;

class SetLocalDescriptionTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final SessionDescription description;

  SetLocalDescriptionTask(TBlockRtcPeerConnection connection, SessionDescription description) {
    this.connection = connection;
    this.description = description;
  }

  public void run() {
    if(connection.peerConnection != null) {
      Logger.d("TBlockRtcPeerConnection", "Set local SDP from " + this.description.type);
      connection.peerConnection.setLocalDescription(connection, this.description);
    }
  }
}
