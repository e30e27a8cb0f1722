package com.zalmemex.tblockrtc2.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * One thread with its own Looper. requestStart starts it and waits until its Handler exists;
 * execute then queues each task on it, and tasks run one at a time in submission order.
 */
public class LooperExecutor extends Thread implements Executor {
    private final Object looperStarted = new Object();

    Handler handler = null;
    boolean running = false;

    @Override
    public void run() {
        Looper.prepare();
        synchronized (looperStarted) {
            handler = new Handler();
            looperStarted.notifyAll();
        }
        Looper.loop();
    }

    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        start();
        synchronized (looperStarted) {
            while (handler == null) {
                try {
                    looperStarted.wait();
                } catch (InterruptedException e) {
                    Logger.e("LooperExecutor", "Can not start looper thread");
                    running = false;
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (!running) {
            Logger.w("LooperExecutor", "Running looper executor without calling requestStart()");
            return;
        }
        handler.post(command);
    }
}
