/*
 * Posted to the LooperExecutor's handler so it runs on the looper thread itself. There,
 * Looper.myLooper() is that thread's looper, and quit() ends its loop and drops any still-pending
 * messages.
 */
package com.zalmemex.tblockrtc2.util;

import android.os.Looper;

class LooperQuitRunnable implements Runnable {
    final LooperExecutor executor;
    LooperQuitRunnable(LooperExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        Looper.myLooper().quit();
        Logger.d("LooperExecutor", "Looper thread finished.");
    }
}
