/*
 * Bundles a session's codec type, sample rate and channel count; toString renders them as
 * name=value pairs, e.g. codecType=5, sampleRate=16000, channelCount=1.
 */
package com.zalmemex.tblock.poa.core;

/**
 * Audio format of a started session, handed to OnStartedListener.
 */
public class AudioInfo {
	public int codecType;
	public int sampleRate;
	public int channelCount;

	public AudioInfo(int codecType, int sampleRate, int channelCount) {
		this.codecType = codecType;
		this.sampleRate = sampleRate;
		this.channelCount = channelCount;
	}

	@Override
	public String toString() {
		return "codecType=" + codecType + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount;
	}
}
