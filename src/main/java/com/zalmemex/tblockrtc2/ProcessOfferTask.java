/*
 * Handles an incoming offer for a new connection id. It creates and registers the connection, sets
 * the remote offer, then requests an answer; an existing id or missing signaling parameters leaves
 * everything untouched.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.SessionDescription;

class ProcessOfferTask implements Runnable {
  SessionDescription description;
  String connectionId;
  final TBlockRtcPeer peer;

  ProcessOfferTask(TBlockRtcPeer peer, SessionDescription description, String connectionId) {
    this.peer = peer;
    this.description = description;
    this.connectionId = connectionId;
  }

  public void run() {
    TBlockRtcPeerConnection connection = peer.connectionResourceManager.getConnection(connectionId);
    if(connection == null && peer.signalingParameters != null) {
      connection = peer.connectionResourceManager.createConnection(peer.signalingParameters, peer.mediaResourceManager.getPcConstraints(), connectionId);
      connection.addObserver(peer.observer);
      // The remote offer is set before createAnswer, because the answer is produced in response to
      // it.
      connection.setRemoteDescription(description);
      connection.createAnswer(peer.mediaResourceManager.getVideoConstraints());
    }
  }
}
