/*
 * Decodes AAC frames through a native library. prepare builds a two-byte AAC-LC configuration from
 * the sample rate and channel mask and opens a native decoder. decodeFrame passes each frame's
 * bytes to it, and release closes it. The handle lives in the inherited decoderHandle, so prepare
 * must run before decodeFrame.
 */
package com.zalmemex.tblock.poa.codec;

import android.media.AudioFormat;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;

import java.util.Map;

public class AACDecoder extends AudioDecoder {
	protected native int prepareDecoder(byte[] decoderConfig, long encodedType, long sampleRate, byte channel);
	protected native byte[] decode(byte[] inputData, long length, int decoderHandle);
	protected native int releaseDecoder(int decoderHandle);

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		byte[] data = new byte[audioFrame.length];
		// The native decode takes no offset, so the frame's slice is copied into an array that
		// starts at index zero.
		System.arraycopy(audioFrame.data, audioFrame.offset, data, 0, audioFrame.length);
		return decode(data, audioFrame.length, decoderHandle);
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		int sampleRate = (Integer) param.get("audioSampleRate");
		int ch = (Integer) param.get("channelConfig");
		// The static flag loads the library once per class, not once per instance.
		if (!libLoaded) {	
			System.loadLibrary("aac-decoder");
			libLoaded = true;
		}
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare : channelConfig=" + ch +": sampleRate=" + sampleRate);
		byte[] decoderConfig = new byte[2];
		byte channelNum = 0;
		if (AudioFormat.CHANNEL_OUT_STEREO == ch) {
			channelNum = 2;
		} else if (AudioFormat.CHANNEL_OUT_MONO == ch) {
			channelNum = 1;
		}

		int[] sampleRates = {96000, 88200,  64000, 48000, 44100, 
								32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
		int index = 0;
		for (; index < sampleRates.length; index++) {
			if (sampleRates[index] == sampleRate) {
				break;
			}
		}
		// AudioSpecificConfig: AAC-LC object type, sampling frequency index, channel configuration
		decoderConfig[0] = (byte) (0x10 | ((index & 0x0E) >> 1));
		// Example: 44100 Hz is index 4 and stereo is 2, which gives bytes 0x12 then 0x10; the
		// index's low bit goes to the top of the second byte.
		decoderConfig[1] = (byte) (((index & 0x01) << 7) | (channelNum << 3));
		decoderHandle = prepareDecoder(decoderConfig, 2, sampleRate, channelNum);
		return null;
	}

	static boolean libLoaded = false;
	@Override
	public void release() {
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"release");
		if (decoderHandle != 0)
			releaseDecoder(decoderHandle);
		decoderHandle = 0;
	}
}
