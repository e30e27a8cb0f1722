/*
 * Works out which half of the offer/answer exchange just finished and reacts to it. It uses
 * offerCreated to tell the caller side from the answerer side, and checks which descriptions the
 * PeerConnection currently holds.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

import java.util.Iterator;

import org.webrtc.SessionDescription;

class CheckSdpStateTask implements Runnable {
  final TBlockRtcPeerConnection connection;

  CheckSdpStateTask(TBlockRtcPeerConnection connection) {
    this.connection = connection;
  }

  public void run() {
    if(connection.peerConnection != null) {
      // Caller side: with no remote description yet, the local offer was just applied, so
      // observers receive it. Otherwise the remote answer was applied and queued candidates can be
      // released.
      if(connection.offerCreated) {
        SessionDescription remoteDescription = connection.peerConnection.getRemoteDescription();
        if(remoteDescription == null) {
          Logger.d("TBlockRtcPeerConnection", "Local SDP set Succesfully 1");
          if(connection.observers != null) {
            Logger.d("TBlockRtcPeerConnection", "Local SDP set Succesfully 3");
            Iterator iterator = connection.observers.iterator();
            while(iterator.hasNext()) {
              TBlockRtcPeer.Observer observer = (TBlockRtcPeer.Observer) iterator.next();
              observer.onLocalDescriptionGenerated("offer", connection.localDescription, connection);
            }
          }
        } else {
          Logger.d("TBlockRtcPeerConnection", "Remote SDP set succesfully");
          connection.flushPendingIceCandidates();
        }
      } else {
        // Answerer side: a local description means the answer was just applied, so observers
        // receive it and queued candidates are released. Without one, only the remote offer has
        // been applied so far.
        SessionDescription localDescription = connection.peerConnection.getLocalDescription();
        if(localDescription != null) {
          Logger.d("TBlockRtcPeerConnection", "Local SDP set succesfully 2");
          if(connection.observers != null) {
            Logger.d("TBlockRtcPeerConnection", "Local SDP set Succesfully 4");
            Iterator iterator = connection.observers.iterator();

            while(iterator.hasNext()) {
              TBlockRtcPeer.Observer events = (TBlockRtcPeer.Observer)iterator.next();
              events.onLocalDescriptionGenerated("answer", connection.localDescription, connection);
            }
          }

          connection.flushPendingIceCandidates();
        } else {
          Logger.d("TBlockRtcPeerConnection", "Remote SDP set succesfully");
        }
      }
    }
  }
}
