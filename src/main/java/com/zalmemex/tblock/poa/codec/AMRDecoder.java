/*
 * Decodes AMR frames through a native library, with the same prepare, decodeFrame and release
 * cycle as the AAC decoder. prepare loads the library once per class, records the encoded type and
 * opens a mono decoder with no configuration bytes. release closes the handle only when one is
 * open.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;

import java.util.Map;

public class AMRDecoder extends AudioDecoder {
	protected native int prepareDecoder(byte[] decoderConfig, long encodedType, long sampleRate, byte channel);
	protected native byte[] decode(byte[] inputData, long length, int decoderHandle);
	protected native int releaseDecoder(int decoderHandle);

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		// The copy runs from the frame's offset to the end of the backing array, so the native
		// decoder sees every byte after the offset.
		byte[] data = new byte[((byte[]) audioFrame.data).length - audioFrame.offset];
		System.arraycopy(audioFrame.data, audioFrame.offset, data, 0, data.length);
		return decode(data, data.length, decoderHandle);
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		decoderHandle = 0;
		int sampleRate = (Integer) param.get("audioSampleRate");
		int ch = (Integer) param.get("channelConfig");
		encodedType = (Integer) param.get("encodedAudioType");

		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare:: sampleRate : " + sampleRate +" : ### channelConfig : " + ch);
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare 2 : AMRDecoder.libLoaded=" + libLoaded);
		if (!libLoaded) {
			System.loadLibrary("amr-decoder");
			libLoaded = true;
		}

		decoderHandle = prepareDecoder(null, 0, sampleRate, (byte)1);
		return null;
	}

	static boolean libLoaded = false;
	
	@Override
	public void release() {
		if (decoderHandle != 0)
			releaseDecoder(decoderHandle);
		decoderHandle = 0;
	}
}
