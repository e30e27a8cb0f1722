/*
 * Tells every observer registered on the connection that the given ICE candidates were removed.
 * Each observer gets one call with the whole array and the connection.
 */
package com.zalmemex.tblockrtc2;

import java.util.Iterator;

import org.webrtc.IceCandidate;

class NotifyIceCandidatesRemovedTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final IceCandidate[] candidates;

  NotifyIceCandidatesRemovedTask(TBlockRtcPeerConnection connection, IceCandidate[] candidates) {
    this.connection = connection;
    this.candidates = candidates;
  }

  public void run() {
    Iterator iterator = connection.observers.iterator();
    while(iterator.hasNext()) {
      TBlockRtcPeer.Observer events = (TBlockRtcPeer.Observer) iterator.next();
      events.onIceCandidateRemoved(this.candidates, connection);
    }

  }
}
