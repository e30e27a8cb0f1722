package com.zalmemex.tblock.poa.codec;

/**
 * Sizes of one 20 ms Speex frame as the encoder makes it: narrowband at 8 kHz, wideband at 16 kHz,
 * ultra-wideband at 32 kHz, all at quality 4.
 */
public class SpeexFrameInfo {
	static final int QUALITY = 4;

	/** Encoded bytes of one frame. */
	public static int getFrameSize(int sampleRate) {
		return sampleRate >= 32000 ? 37 : sampleRate >= 16000 ? 32 : 20;
	}

	/** PCM bytes (16-bit mono) of one frame. */
	public static int getPcmSize(int sampleRate) {
		return sampleRate / 50 * 2;
	}

	/** Speex mode: 0 narrowband, 1 wideband, 2 ultra-wideband. */
	static int getMode(int sampleRate) {
		return sampleRate >= 32000 ? 2 : sampleRate >= 16000 ? 1 : 0;
	}
}
