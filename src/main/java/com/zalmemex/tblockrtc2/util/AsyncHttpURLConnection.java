/*
 * Performs one blocking HTTP request with a fixed configuration and reports the result to an
 * AsyncHttpEvents listener. send() moves the work to a new thread, so the listener's callbacks run
 * on that thread and not on the caller's.
 */
package com.zalmemex.tblockrtc2.util;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

public class AsyncHttpURLConnection {
    public static final String HTTP_POST_METHOD = "POST";

    private final AsyncHttpEvents events;
    private final String url;
    private final String method;
    private final String body;

    public AsyncHttpURLConnection(String method, String url, String body, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.events = events;
    }

    /**
     * The \A delimiter matches only the start of input, so next() returns the whole stream as one
     * token. An empty stream returns "".
     */
    private static String readStream(InputStream stream) {
        Scanner scanner;
        String ret;

        scanner = new Scanner(stream);
        scanner.useDelimiter("\\A");
        ret = scanner.hasNext() ? scanner.next() : "";
        scanner.close();

        return ret;
    }

    /**
     * A 200 status delivers the whole body to onHttpComplete. A non-200 status, a timeout or any
     * other IOException goes to onHttpError with a descriptive text.
     */
    final void doRequest() {
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            boolean doOutput = false;
            int responseCode;

            if (body != null) {
                Logger.d("AsyncHttpURLConnection", "sendHttpMessage: message = " + body);
            }

            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Both limits are 5000 ms; exceeding either throws SocketTimeoutException, which is
            // reported as "Timeout".
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Only POST enables output; any other method sends no body.
            if (method.equalsIgnoreCase(HTTP_POST_METHOD)) {
                connection.setDoOutput(true);
                doOutput = true;
            }

            connection.setRequestProperty("User-Agent", "TBlockRTC_2.0.6");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Asks the server to close the connection after the reply, so nothing is kept for
            // reuse.
            connection.setRequestProperty("Connection", "close");

            // Send POST request.
            if (doOutput && !body.isEmpty()) {
                // getOutputStream connects by itself, so the later connect() call adds nothing in
                // this path. An empty POST body skips writing entirely.
                OutputStream os = connection.getOutputStream();
                BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                wr.write(body);
                wr.flush();
                wr.close();
                os.close();
            }

            // Get response.
            connection.connect();

            // Blocks until the status line is read, sending the request first if it has not gone
            // yet.
            responseCode = connection.getResponseCode();

            if(responseCode != HttpURLConnection.HTTP_OK) {
                // getHeaderField(null) returns the status line, for example "HTTP/1.1 404 Not
                // Found".
                this.events.onHttpError("Http code: " + responseCode + ", response to " + method + " to URL: " + url + " : " + connection.getHeaderField(null));
                connection.disconnect();
            } else {

                InputStream responseStream = connection.getInputStream();
                String response = readStream(responseStream);
                responseStream.close();

                // The stream is read and the connection released before the listener runs.
                connection.disconnect();

                this.events.onHttpComplete(response);
            }
        } catch (SocketTimeoutException e) {
            this.events.onHttpError("HTTP " + method + " to " + url + " Timeout");
        } catch (IOException e) {
            this.events.onHttpError("HTTP " + method + " to " + url + " Error: " + e.getMessage());
        }
    }

    /**
     * Each call starts a separate thread and returns immediately.
     */
    public void send() {
        Runnable runHttp = new AsyncHttpRunnable(this);
        new Thread(runHttp).start();
    }
}
