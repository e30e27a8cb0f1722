package com.zalmemex.tblock.poa.codec;

/**
 * Settings of a prepared encoder: inputSamples is the PCM bytes of one input frame.
 */
public class EncoderConfig {
	public long inputSamples;
}
