package org.webrtc;

/**
 * Stand-in for WebRTC's EglBase: one shared rendering context. No EGL display is opened.
 */
public class EglBase {
	/** The context handed to renderers and to the factory. */
	public interface Context {
	}

	private final Context context = new Context() {
	};

	public static EglBase create() {
		return new EglBase();
	}

	public Context getEglBaseContext() {
		return context;
	}
}
