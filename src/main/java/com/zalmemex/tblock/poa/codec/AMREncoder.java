/*
 * Encodes PCM into AMR through a native library. prepare loads the library once, opens an encoder
 * and reports through the returned map how many input samples each call expects. encodeFrame
 * encodes one buffer into a fixed 32-byte frame, and release frees the encoder.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;

import java.util.Map;

public class AMREncoder extends AudioEncoder {
	private native int prepareEncoder();
	private native int encode(byte[] inputData, int inputLength, byte[] outputData, int maxOutputByteLength, int encoderPtr);
	private native int releaseEncoder(int encoderPtr);

	public AMREncoder(boolean standalone) {
		this.standalone = standalone;
	}

	@Override
	public EncodedFrame encodeFrame(byte[] data) {
		byte[] output = new byte[32];
		
		encode(data, data.length, output, output.length, encoderPtr);
		
		EncodedFrame encodedFrame = new EncodedFrame(this);
		encodedFrame.data = output;
		encodedFrame.length = 32;
		return encodedFrame;
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		if (!libLoaded) {
			System.loadLibrary("amr-encoder");
			libLoaded = true;
		}
		encoderPtr = 0;
		encoderPtr = prepareEncoder();
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare : encoderPtr = " + encoderPtr + " : param=" + param);

		this.config = new EncoderConfig();
		config.inputSamples = 320L;
		
		// The caller's own map is updated and returned, which tells it to hand encodeFrame 320
		// samples per call.
		param.put("inputSamples", config.inputSamples);
		return param;
	}

	static boolean libLoaded = false;

	@Override
	public void release() {
		if (encoderPtr != 0)
			releaseEncoder(encoderPtr);
		encoderPtr = 0;		
	}
}
