package org.webrtc;

import java.util.LinkedList;

/**
 * Stand-in for WebRTC's VideoTrack: its source and the renderers attached to it. No frames are
 * drawn.
 */
public class VideoTrack extends MediaStreamTrack {
	final VideoSource source;
	final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

	VideoTrack(String id, VideoSource source) {
		super(id, "video");
		this.source = source;
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}

	public void removeRenderer(VideoRenderer renderer) {
		renderers.remove(renderer);
	}
}
