/*
 * Connects a video sink to the first video track of a remote stream, after detaching any renderer
 * made earlier for the same callbacks, and records the links in the manager's three maps.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRenderer.Callbacks;
import org.webrtc.VideoTrack;

class AttachRendererTask implements Runnable {
  final MediaResourceManager manager;
  private Callbacks callbacks;
  private MediaStream stream;

  AttachRendererTask(MediaResourceManager manager, Callbacks callbacks, MediaStream stream) {
    this.manager = manager;
    this.callbacks = callbacks;
    this.stream = stream;
  }

  public void run() {
    Logger.d("MediaResourceManager", "Attaching VideoRenderer to remote stream (" + stream + "), renderVideo=" + manager.videoEnabled);
    // A stream with no video tracks leaves the maps and any existing renderer untouched.
    if(stream.videoTracks.size() > 0) {
      VideoTrack remoteVideoTrack = stream.videoTracks.get(0);
      remoteVideoTrack.setEnabled(manager.videoEnabled);
      // Walks callbacks to renderer, renderer to stream, and stream to track, so the old renderer
      // stops getting frames before a new one is made for these callbacks.
      VideoRenderer existedRender = (VideoRenderer)manager.remoteRenderers.get(callbacks);
      if(existedRender != null) {
        MediaStream existedStream = (MediaStream) manager.remoteTracks.get(existedRender);
        if(existedStream != null) {
          VideoTrack existedTrack = (VideoTrack) manager.remoteStreams.get(existedStream);
          if(existedTrack != null) {
            existedTrack.removeRenderer(existedRender);
          }
        }
      }

      VideoRenderer remoteRenderer = new VideoRenderer(callbacks);
      remoteVideoTrack.addRenderer(remoteRenderer);
      // These three entries form the chain that the lookup above walks on the next attach with the
      // same callbacks.
      manager.remoteRenderers.put(callbacks, remoteRenderer);
      manager.remoteTracks.put(remoteRenderer, stream);
      manager.remoteStreams.put(stream, remoteVideoTrack);
      Logger.d("MediaResourceManager", "AttachRendererTask(). Attached.");
    }
  }
}
