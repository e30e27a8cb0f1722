package com.zalmemex.airptt.video;

/**
 * Receives VideoPTTManager's connection state changes and its stats reports (a JSON string).
 */
public interface VideoPTTEventListener {

	void onConnectionStateChagned(VideoPTTManager.CONNECTION_STATE connectionState);

	void onStatsUpdatedData(String statsString);
}
