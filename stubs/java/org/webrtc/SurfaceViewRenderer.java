package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for WebRTC's SurfaceViewRenderer: a SurfaceView that can be inflated from a layout and
 * that remembers its EGL context and mirroring. It draws no frames.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
	private EglBase.Context eglContext;
	private boolean mirror;

	public SurfaceViewRenderer(Context context) {
		super(context);
	}

	public SurfaceViewRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
		eglContext = sharedContext;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	public void release() {
		eglContext = null;
	}
}
