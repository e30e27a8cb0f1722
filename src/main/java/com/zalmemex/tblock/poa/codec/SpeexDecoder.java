/*
 * Decodes one Speex frame per call: prepare reads audioSampleRate, starts a mono JSpeex decoder in
 * the mode for that rate and sizes a reusable buffer for one 20 ms frame, then decodeFrame feeds
 * the frame's bytes and copies out what was produced. A corrupt frame is logged and yields null.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;

import java.util.Map;

/**
 * Decodes Speex frames (encodedAudioType 5) to 16-bit PCM with the pure-Java JSpeex decoder.
 */
public class SpeexDecoder extends AudioDecoder {
	private org.xiph.speex.SpeexDecoder speex;
	private byte[] pcm;

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		try {
			speex.processData((byte[]) audioFrame.data, audioFrame.offset, audioFrame.length);
		} catch (java.io.StreamCorruptedException e) {
			if (Logger.isWarnEnabled()) Logger.warn(getClass().getSimpleName(), "corrupt frame : " + e.getMessage());
			return null;
		}
		int length = speex.getProcessedData(pcm, 0);
		// The buffer is reused across calls, so a fresh array of just the produced length is
		// returned.
		byte[] out = new byte[length];
		System.arraycopy(pcm, 0, out, 0, length);
		return out;
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		int sampleRate = (Integer) param.get("audioSampleRate");
		speex = new org.xiph.speex.SpeexDecoder();
		speex.init(SpeexFrameInfo.getMode(sampleRate), sampleRate, 1, false);
		pcm = new byte[SpeexFrameInfo.getPcmSize(sampleRate)];
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(), "prepare : sampleRate=" + sampleRate);
		return null;
	}

	@Override
	public void release() {
		speex = null;
	}
}
