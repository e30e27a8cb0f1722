package com.zalmemex.tblock.poa.core;

import android.view.SurfaceHolder;

/**
 * State of the running video encoder: the camera preview surface it draws from. There is none
 * until a video sender registers one.
 */
public class EncoderState {
	private static EncoderState instance;

	public SurfaceHolder previewSurface;

	public static EncoderState getInstance() {
		return instance;
	}

	public void setPreviewSurface(SurfaceHolder previewSurface) {
		this.previewSurface = previewSurface;
	}
}
