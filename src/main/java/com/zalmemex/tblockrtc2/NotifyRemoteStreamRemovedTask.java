/*
 * Reports a removed remote stream to the connection's observers, or sends them an error with an
 * empty second argument if the stream has over one audio or video track.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.MediaStream;

class NotifyRemoteStreamRemovedTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final MediaStream stream;

  NotifyRemoteStreamRemovedTask(TBlockRtcPeerConnection connection, MediaStream stream) {
    this.connection = connection;
    this.stream = stream;
  }

  public void run() {
    if(connection.peerConnection != null) {
      // Example: one audio track and no video tracks passes the check, while two video tracks
      // produce the error.
      if (stream.audioTracks.size() <= 1 && stream.videoTracks.size() <= 1) {
        for (TBlockRtcPeer.Observer events : connection.observers) {
          events.onRemoteStreamRemoved(stream, connection);
        }
      } else {
        for (TBlockRtcPeer.Observer events : connection.observers) {
          events.onPeerConnectionError("Weird-looking stream: " + stream, "");
        }
      }
    }
  }
}
