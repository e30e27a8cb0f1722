package com.zalmemex.tblock.poa.codec;

import java.util.Map;

/**
 * Encodes one frame of captured PCM at a time. prepare returns the parameters with
 * "inputSamples", the PCM bytes each encodeFrame call takes.
 */
public abstract class AudioEncoder {
	protected boolean standalone;
	protected int encoderPtr;
	protected EncoderConfig config;

	public abstract EncodedFrame encodeFrame(byte[] data);

	@SuppressWarnings("rawtypes")
	public abstract Map prepare(Map param);

	public abstract void release();
}
