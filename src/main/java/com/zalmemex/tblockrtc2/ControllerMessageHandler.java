/*
 * Dispatches controller messages on the handler's thread: code 10000 triggers initRemoteRenderer,
 * and every message then also goes to the base Handler.
 */
package com.zalmemex.tblockrtc2;

import android.os.Handler;
import android.os.Message;

class ControllerMessageHandler extends Handler {
    final TBlockRtcController controller;

    ControllerMessageHandler(TBlockRtcController controller) {
        this.controller = controller;
    }

    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 10000:
                controller.initRemoteRenderer();
                break;
        }
        super.handleMessage(msg);
    }
}
