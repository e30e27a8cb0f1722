/*
 * Turns an MP3 payload into PCM: decodeFrame wraps the frame's byte range in a JLayer Bitstream
 * and decodes each frame header it finds with the Decoder that prepare creates. prepare must run
 * before decodeFrame, and release drops the decoder.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes MP3 packets (encodedAudioType 2) to 16-bit little-endian PCM with JLayer. A packet may
 * hold several MP3 frames.
 */
public class CFMP3Dec extends AudioDecoder {
	private Decoder mp3;

	@Override
	public byte[] decodeFrame(AudioFrame audioFrame) {
		Bitstream bitstream = new Bitstream(new ByteArrayInputStream((byte[]) audioFrame.data, audioFrame.offset, audioFrame.length));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Header header;
			while ((header = bitstream.readFrame()) != null) {
				SampleBuffer samples = (SampleBuffer) mp3.decodeFrame(header, bitstream);
				for (int i = 0; i < samples.getBufferLength(); i++) {
					out.write(samples.getBuffer()[i]);
					// write keeps only the low 8 bits, so the sample and then the sample shifted
					// by 8 go out little-endian; -2 (0xfffe) gives fe then ff.
					out.write(samples.getBuffer()[i] >> 8);
				}
				bitstream.closeFrame();
			}
		} catch (Exception e) {
			// A failing frame ends the loop, but PCM from frames already decoded is still
			// returned.
			if (Logger.isWarnEnabled()) Logger.warn(getClass().getSimpleName(), "decode : " + e.getMessage());
		}
		return out.toByteArray();
	}

	@Override
	public Map prepare(@SuppressWarnings("rawtypes") Map param) {
		mp3 = new Decoder();
		return null;
	}

	@Override
	public void release() {
		mp3 = null;
	}
}
