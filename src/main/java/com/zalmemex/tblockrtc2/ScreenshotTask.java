/*
 * Captures what a renderer shows by drawing it into a new ARGB bitmap the size of the view. The
 * bitmap and the connection are then handed to the peer's observer.
 */
package com.zalmemex.tblockrtc2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;

import org.webrtc.SurfaceViewRenderer;

class ScreenshotTask implements Runnable {
    final TBlockRtcPeer peer;
    SurfaceViewRenderer renderer;
    TBlockRtcPeerConnection connection;

    ScreenshotTask(TBlockRtcPeer peer, SurfaceViewRenderer renderer, TBlockRtcPeerConnection connection) {
        this.peer = peer;
        this.renderer = renderer;

        this.connection = connection;
    }

    public void run() {
        int rendererWidth = renderer.getWidth();
        int rendererHeight = renderer.getHeight();
        // A view that has not been laid out yet has zero width or height, and Bitmap.createBitmap
        // throws for those sizes.
        Bitmap bitmap = Bitmap.createBitmap(rendererWidth, rendererHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if(renderer instanceof SurfaceView) {
            // Temporarily bring the surface to the top so its content gets drawn into the canvas
            SurfaceView surfaceView = this.renderer;
            surfaceView.setZOrderOnTop(true);
            surfaceView.draw(canvas);
            surfaceView.setZOrderOnTop(false);
        } else {
            renderer.draw(canvas);
        }

        // Each run produces a new bitmap, which belongs to the observer from here on.
        peer.observer.onScreenShotCaptured(bitmap, connection);
    }
}
