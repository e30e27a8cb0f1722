package com.zalmemex.tblock.poa.core;

/**
 * Video format of a started session, handed to OnStartedListener. The audio-only player passes none.
 */
public class VideoInfo {
	public int width;
	public int height;
}
