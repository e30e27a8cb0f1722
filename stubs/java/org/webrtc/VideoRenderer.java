package org.webrtc;

/**
 * Stand-in for WebRTC's VideoRenderer: binds a track to the Callbacks that would draw its frames.
 */
public class VideoRenderer {
	/** A target that frames are drawn into. */
	public interface Callbacks {
	}

	final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
