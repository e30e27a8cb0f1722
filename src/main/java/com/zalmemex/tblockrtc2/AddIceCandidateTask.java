/*
 * Applies one remote ICE candidate when run, either buffering it in the connection's pending list
 * or handing it straight to the underlying PeerConnection.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.IceCandidate;

class AddIceCandidateTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final IceCandidate candidate;

  AddIceCandidateTask(TBlockRtcPeerConnection connection, IceCandidate candidate) {
    this.connection = connection;
    this.candidate = candidate;
  }

  public void run() {
    // With no underlying PeerConnection the candidate is dropped and never queued.
    if(connection.peerConnection != null) {
      // Candidates are queued while a pending list exists, otherwise applied directly
      if(connection.pendingIceCandidates != null) {
        connection.pendingIceCandidates.add(this.candidate);
      } else if(connection.peerConnection != null) {
        connection.peerConnection.addIceCandidate(this.candidate);
      }
    }

  }
}
