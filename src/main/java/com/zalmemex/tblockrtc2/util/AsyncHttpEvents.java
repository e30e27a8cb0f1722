package com.zalmemex.tblockrtc2.util;

/**
 * Outcome of an AsyncHttpURLConnection request, reported on its worker thread.
 */
public interface AsyncHttpEvents {
    void onHttpComplete(String response);

    void onHttpError(String message);
}
