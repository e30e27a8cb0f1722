/*
 * Adapter that lets send() run the connection's blocking doRequest on a newly started thread.
 */
package com.zalmemex.tblockrtc2.util;

class AsyncHttpRunnable implements Runnable {
    final AsyncHttpURLConnection connection;
    AsyncHttpRunnable(AsyncHttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.doRequest();
    }
}
