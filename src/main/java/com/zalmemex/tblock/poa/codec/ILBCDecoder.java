package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;

import java.util.Map;

/**
 * Stand-in for the iLBC decoder (encodedAudioType 4): no iLBC codec is available here, so it
 * decodes nothing and says so.
 */
public class ILBCDecoder extends AudioDecoder {

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		return null;
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		if (Logger.isErrorEnabled()) Logger.error(getClass().getSimpleName(), "iLBC decoding is not available : frames are dropped");
		return null;
	}
}
