/*
 * A Handler tied to a WalkieTalkie that only logs each received message at debug level, under the
 * WalkieTalkie class name, and changes no state.
 */
package com.zalmemex.airptt.activity;

import android.os.Handler;
import android.os.Message;

import com.zalmemex.tblock.android.util.Logger;

class WalkieTalkieTimerHandler extends Handler {

    final WalkieTalkie walkieTalkie;

    WalkieTalkieTimerHandler(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.debug(WalkieTalkie.class.getSimpleName(), "timerHandler msg=" + message);
    }
}
