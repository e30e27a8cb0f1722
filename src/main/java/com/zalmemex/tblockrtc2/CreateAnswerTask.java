/*
 * Starts answer creation on the underlying PeerConnection, with the connection itself as the SDP
 * observer; does nothing once it is null.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

import org.webrtc.MediaConstraints;

class CreateAnswerTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final MediaConstraints constraints;

  CreateAnswerTask(TBlockRtcPeerConnection connection, MediaConstraints constraints) {
    this.connection = connection;
    this.constraints = constraints;
  }

  public void run() {
    if(connection.peerConnection != null) {
      Logger.d("TBlockRtcPeerConnection", "PC create ANSWER");
      // Marking this side as the answerer makes the later SDP state check treat a present local
      // description as the answer.
      connection.offerCreated = false;
      connection.peerConnection.createAnswer(connection, this.constraints);
    }

  }
}
