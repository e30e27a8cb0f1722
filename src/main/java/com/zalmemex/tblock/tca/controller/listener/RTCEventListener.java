package com.zalmemex.tblock.tca.controller.listener;

/**
 * Media session events: streams added and connected (media session ID, connection ID) and stats
 * JSON.
 */
public interface RTCEventListener {
    void onLocalStreamAdded(String mediaSessionId, String streamId);

    void onLocalStreamConnected(String mediaSessionId, String streamId);

    void onRemoteStreamAdded(String mediaSessionId, String streamId);

    void onRemoteStreamConnected(String mediaSessionId, String streamId);

    void onStatsUpdated(String stats);
}
