/*
 * Looks up a connection by id and asks it for stats; if the id has already been removed from the
 * manager, it does nothing.
 */
package com.zalmemex.tblockrtc2;

class StateCheckTask implements Runnable {
    final StateCheckTimerTask timerTask;
    private final String connectionId;

    StateCheckTask(StateCheckTimerTask timerTask, String connectionId) {
        this.timerTask = timerTask;
        this.connectionId = connectionId;
    }

    public void run() {
        TBlockRtcPeerConnection connection = timerTask.peer.connectionResourceManager.getConnection(connectionId);
        if(connection != null) {
            connection.getStats();
        }
    }
}
