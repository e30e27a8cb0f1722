/*
 * Passes one ICE candidate to every observer registered on the connection, together with that
 * connection, without checking whether the PeerConnection still exists.
 */
package com.zalmemex.tblockrtc2;

import java.util.Iterator;

import org.webrtc.IceCandidate;

class NotifyIceCandidateTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final IceCandidate candidate;

  NotifyIceCandidateTask(TBlockRtcPeerConnection connection, IceCandidate candidate) {
    this.connection = connection;
    this.candidate = candidate;
  }

  public void run() {
    Iterator iterator = connection.observers.iterator();
    while(iterator.hasNext()) {
      TBlockRtcPeer.Observer events = (TBlockRtcPeer.Observer)iterator.next();
      events.onIceCandidate(this.candidate, connection);
    }

  }
}
