/*
 * prepare reads audioSampleRate, starts a mono JSpeex encoder at quality 4 in the mode for that
 * rate, records the 20 ms PCM size in config and writes it into the map as inputSamples;
 * encodeFrame then takes one buffer of that size and returns its encoded bytes.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;

import java.util.Map;

/**
 * Encodes 20 ms of 16-bit mono PCM to one Speex frame (send codec "05") with the pure-Java JSpeex
 * encoder; the mode follows the sample rate (see SpeexFrameInfo).
 */
public class SpeexEncoder extends AudioEncoder {
	private org.xiph.speex.SpeexEncoder speex;

	public SpeexEncoder(boolean standalone) {
		this.standalone = standalone;
	}

	@Override
	public EncodedFrame encodeFrame(byte[] data) {
		speex.processData(data, 0, data.length);
		EncodedFrame encodedFrame = new EncodedFrame(this);
		encodedFrame.data = new byte[speex.getProcessedDataByteSize()];
		encodedFrame.length = speex.getProcessedData(encodedFrame.data, 0);
		return encodedFrame;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		int sampleRate = (Integer) param.get("audioSampleRate");
		speex = new org.xiph.speex.SpeexEncoder();
		speex.init(SpeexFrameInfo.getMode(sampleRate), SpeexFrameInfo.QUALITY, sampleRate, 1);
		this.config = new EncoderConfig();
		config.inputSamples = SpeexFrameInfo.getPcmSize(sampleRate);
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(), "prepare : sampleRate=" + sampleRate);
		// At 16000 Hz this is 16000 / 50 * 2 = 640 bytes, boxed as a Long because the field is a
		// long.
		param.put("inputSamples", config.inputSamples);
		return param;
	}

	@Override
	public void release() {
		speex = null;
	}
}
