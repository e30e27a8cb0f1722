/*
 * Reports a newly added remote stream to the connection's observers. If the stream has more than
 * one audio track or more than one video track, they receive an error instead.
 */
package com.zalmemex.tblockrtc2;

import org.webrtc.MediaStream;

class NotifyRemoteStreamAddedTask implements Runnable {
  final TBlockRtcPeerConnection connection;
  private final MediaStream stream;

  NotifyRemoteStreamAddedTask(TBlockRtcPeerConnection connection, MediaStream stream) {
    this.connection = connection;
    this.stream = stream;
  }

  public void run() {
    // Nothing is reported once the underlying PeerConnection is null.
    if(connection.peerConnection != null) {
      if (stream.audioTracks.size() <= 1 && stream.videoTracks.size() <= 1) {
        for (TBlockRtcPeer.Observer events : connection.observers) {
          events.onRemoteStreamAdded(stream, connection);
        }
      } else {
        for (TBlockRtcPeer.Observer events : connection.observers) {
          events.onPeerConnectionError("Weird-looking stream: " + stream, "");
        }
      }
    }
  }
}
