package com.zalmemex.tblock.tca.controller.listener;

/**
 * Media session events: streams added and connected (media session ID, connection ID) and stats
 * JSON.
 */
public interface RTCEventListener {
    void onLocalStreamAdded(String mediaSessionId, String connectionId);

    void onLocalStreamConnected(String mediaSessionId, String connectionId);

    void onRemoteStreamAdded(String mediaSessionId, String connectionId);

    void onRemoteStreamConnected(String mediaSessionId, String connectionId);

    void onStatsUpdated(String stats);
}
