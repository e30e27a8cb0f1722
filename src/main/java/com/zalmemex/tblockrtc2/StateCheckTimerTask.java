/*
 * Runs on the Timer's thread and only forwards a stats check for its connection id to the peer's
 * looper executor.
 */
package com.zalmemex.tblockrtc2;

import java.util.TimerTask;

class StateCheckTimerTask extends TimerTask {
    private final String connectionId;
    final TBlockRtcPeer peer;

    StateCheckTimerTask(TBlockRtcPeer peer, String connectionId) {
        this.peer = peer;
        this.connectionId = connectionId;
    }

    public void run() {
        peer.looperExecutor.execute(new StateCheckTask(this, connectionId));
    }
}
