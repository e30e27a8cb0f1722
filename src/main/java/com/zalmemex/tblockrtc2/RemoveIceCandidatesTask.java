/*
 * Withdraws remote ICE candidates: while a pending list exists they are taken out of it, otherwise
 * the array goes to the PeerConnection.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.IceCandidate;

class RemoveIceCandidatesTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final IceCandidate[] candidates;

  RemoveIceCandidatesTask(TBlockRtcPeerConnection connection, IceCandidate[] candidates) {
    this.connection = connection;
    this.candidates = candidates;
  }

  public void run() {
    if(connection.pendingIceCandidates != null) {
      IceCandidate[] removed = this.candidates;
      int count = removed.length;

      for(int index = 0; index < count; ++index) {
        IceCandidate candidate = removed[index];
        // Candidates that are not in the pending list are skipped without error.
        connection.pendingIceCandidates.remove(candidate);
      }
    } else if(connection.peerConnection != null) {
      connection.peerConnection.removeIceCandidates(this.candidates);
    }

  }
}
