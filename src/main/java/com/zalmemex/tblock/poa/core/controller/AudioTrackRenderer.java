package com.zalmemex.tblock.poa.core.controller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalmemex.tblock.poa.core.AudioNode;

import java.util.Map;

/**
 * Last node of the receive pipeline: plays decoded 16-bit mono PCM through an AudioTrack on the
 * voice-call stream and reports each block to OnTrackDataRenderedListener. The frame type carries
 * the origin (1 channel, 2 group call); a silence frame (779) plays 20 ms of silence.
 */
class AudioTrackRenderer extends AudioNode {
	private AudioTrack track;
	private int codecType;
	private int sampleRate;

	AudioTrackRenderer(Controller controller) {
		super(controller);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map prepare(Map param) {
		codecType = (Integer) param.get("encodedAudioType");
		sampleRate = (Integer) param.get("audioSampleRate");
		int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate / 50 * 2 * 4);
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		return null;
	}

	@Override
	public void receive(byte[] data, int offset, int length, long timestamp, int type, Object extra) {
		if (type == 779) {
			track.write(new byte[sampleRate / 50 * 2], 0, sampleRate / 50 * 2);
			return;
		}
		track.write(data, offset, length);
		if (controller.getOnTrackDataRenderedListener() != null)
			controller.getOnTrackDataRenderedListener().onTrackDataRendered(1, codecType, data, offset, length, timestamp, type);
	}

	@Override
	public void start() {
		track.play();
	}

	@Override
	public void stop() {
		track.stop();
		track.flush();
	}

	@Override
	public void release() {
		track.release();
	}
}
