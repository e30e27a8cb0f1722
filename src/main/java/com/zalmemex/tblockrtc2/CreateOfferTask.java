/*
 * Creates and registers a peer connection for a new id and starts an offer on it. If a connection
 * with that id already exists, or no signaling parameters are set, nothing happens.
 */
package com.zalmemex.tblockrtc2;

class CreateOfferTask implements Runnable {
    String connectionId;
    boolean addStream;
    final TBlockRtcPeer peer;

CreateOfferTask(TBlockRtcPeer peer, String connectionId, boolean addStream) {
    this.peer = peer;
    this.connectionId = connectionId;
    this.addStream = addStream;
}

public void run() {
    TBlockRtcPeerConnection connection = peer.connectionResourceManager.getConnection(connectionId);
    if(connection == null && peer.signalingParameters != null) {
        connection = peer.connectionResourceManager.createConnection(peer.signalingParameters, peer.mediaResourceManager.getPcConstraints(), connectionId);
        if(connection == null) {
            // On failure the observer gets an error code and nothing is registered or offered.
            peer.observer.onPeerConnectionError("ERTIM0102", "WebRTC PeerConnection create failed");
            return;
        }

        connection.addObserver(peer.observer);
        // The local stream is added before createOffer so its tracks are part of the offer.
        if(this.addStream) {
            connection.getPeerConnection().addStream(peer.mediaResourceManager.getLocalStream());
        }

        connection.createOffer(peer.mediaResourceManager.getVideoConstraints());
    }
}
}
