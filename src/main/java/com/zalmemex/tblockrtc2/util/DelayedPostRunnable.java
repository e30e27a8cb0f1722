/*
 * Repeats a task on the LooperExecutor's handler: each run executes the task and then re-posts
 * itself with the same delay. The interval is therefore measured from the end of the task.
 * Clearing executor.running stops the chain at its next run.
 */
package com.zalmemex.tblockrtc2.util;

class DelayedPostRunnable implements Runnable {
    final LooperExecutor executor;

    private final Runnable task;
    private final long delayMillis;

    DelayedPostRunnable(LooperExecutor executor, Runnable task, long delayMillis) {
        this.executor = executor;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        if (executor.running) {
            task.run();
            // postDelayed returns false when the looper is quitting; the chain then ends and the
            // failure is only logged.
            if (!executor.handler.postDelayed(this, delayMillis)) {
                Logger.e("LooperExecutor", "Failed to post a delayed runnable in the chain.");
            }
        }
    }
}
