/*
 * When run, closes the controller's local connection by passing localConnectionId to
 * closeInternal.
 */
package com.zalmemex.tblockrtc2;

class CloseTask implements Runnable {
    final TBlockRtcController controller;

    CloseTask(TBlockRtcController controller) {
        this.controller = controller;
    }

    public void run() {
        controller.closeInternal(controller.localConnectionId);
    }
}
