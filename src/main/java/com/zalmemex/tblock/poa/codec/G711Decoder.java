/*
 * Expands each mu-law byte in the frame's range into one 16-bit little-endian sample, so the
 * output is twice the input length.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.poa.core.AudioFrame;

import java.util.Map;

/**
 * Decodes G.711 mu-law (encodedAudioType 6) to 16-bit little-endian PCM.
 */
public class G711Decoder extends AudioDecoder {

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		byte[] in = (byte[]) audioFrame.data;
		byte[] out = new byte[audioFrame.length * 2];
		for (int i = 0; i < audioFrame.length; i++) {
			int u = ~in[audioFrame.offset + i] & 0xff;
			// Example: input byte 0x00 gives u 0xff, so ((15 << 3) + 132) << 7 is 32256, minus 132
			// is 32124, and the sign bit makes it -32124.
			int sample = ((((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4)) - 0x84;
			if ((u & 0x80) != 0) sample = -sample;
			out[2 * i] = (byte) sample;
			out[2 * i + 1] = (byte) (sample >> 8);
		}
		return out;
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		return null;
	}
}
