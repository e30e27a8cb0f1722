package org.webrtc;

/**
 * Stand-in for WebRTC's RendererCommon: only the renderer event type.
 */
public class RendererCommon {
	public interface RendererEvents {
	}
}
