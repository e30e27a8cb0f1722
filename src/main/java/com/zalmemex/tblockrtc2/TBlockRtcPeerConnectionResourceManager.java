/*
 * Creates, looks up and closes a session's peer connections, kept in one map keyed by connection
 * id. Each new connection uses the signaling ICE servers with fixed transport settings. It is
 * wrapped in a TBlockRtcPeerConnection that is also the PeerConnection's observer, then stored
 * under its id. Closing calls the wrapper's close and drops the map entry.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;
import com.zalmemex.tblockrtc2.util.LooperExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class TBlockRtcPeerConnectionResourceManager {
    private TBlockRtcPeer.TBlockRtcPeerConnectionParameters parameters;
    private LooperExecutor executor;
    private PeerConnectionFactory factory;
    private boolean videoCallEnabled;
    /**
     * Raw map from connection id to TBlockRtcPeerConnection; readers cast the values on lookup.
     */
    private HashMap connections;

    TBlockRtcPeerConnectionResourceManager(TBlockRtcPeer.TBlockRtcPeerConnectionParameters parameters, LooperExecutor executor, PeerConnectionFactory factory) {
        this.parameters = parameters;
        this.executor = executor;
        this.factory = factory;
        // The boolean is read once here, so later changes to parameters.videoCallEnabled do not
        // reach connections made afterwards.
        this.videoCallEnabled = parameters.videoCallEnabled;
        this.connections = new HashMap();
    }

    TBlockRtcPeerConnection createConnection(TBlockRtcPeer.SignalingParameters signalParameters, MediaConstraints pcConstraints, String pcID) {
        Logger.d("TBlockRtcPeerConnectionResourceManager", "Create peer connection.");
        Logger.d("TBlockRtcPeerConnectionResourceManager", "PCConstraints: " + pcConstraints.toString());
        Logger.d("TBlockRtcPeerConnectionResourceManager", "pcID : " + pcID);
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalParameters.iceServers);
        // ICE over TCP is off, all media share one transport, RTCP must be multiplexed with RTP,
        // and certificates use ECDSA keys.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        // The wrapper is built first because it is passed as the new PeerConnection's observer.
        TBlockRtcPeerConnection tBlockRtcPeerConnection = new TBlockRtcPeerConnection(pcID, this.videoCallEnabled, this.executor, this.parameters);
        PeerConnection peerConnection = factory.createPeerConnection(rtcConfig, pcConstraints, tBlockRtcPeerConnection);
        tBlockRtcPeerConnection.setPeerConnection(peerConnection);
        // An existing entry with the same id is replaced without being closed.
        connections.put(pcID, tBlockRtcPeerConnection);
        Logger.d("TBlockRtcPeerConnectionResourceManager", "Peer connection created.");
        return tBlockRtcPeerConnection;
    }

    TBlockRtcPeerConnection getConnection(String pcid) {
        return (TBlockRtcPeerConnection)this.connections.get(pcid);
    }

    Collection getConnections() {
        // The returned values view is backed by the map, so it changes as connections are added or
        // removed.
        return this.connections.values();
    }

    void closeAllConnections() {
        if(this.connections != null) {
            Logger.d("TBlockRtcPeerConnectionResourceManager", "closeAllConnections size=" + this.connections.size());
            if(this.connections.size() > 0) {
                Iterator iterator = this.connections.values().iterator();

                while(iterator.hasNext()) {
                    TBlockRtcPeerConnection connection = (TBlockRtcPeerConnection)iterator.next();
                    if(connection != null) {
                        connection.close();
                    }
                }
                // Clearing happens after the loop so the map is not modified while it is being
                // iterated.
                this.connections.clear();
            }
        }
    }

    void closeConnection(String connectionId) {
        if(this.connections != null) {
            Logger.d("TBlockRtcPeerConnectionResourceManager", "closeConnection size=" + this.connections.size());
            // Removing before closing means an unknown id only logs the size and returns.
            TBlockRtcPeerConnection connection = (TBlockRtcPeerConnection)this.connections.remove(connectionId);
            if(connection != null) {
                connection.close();
            }
        }
    }
}
