/*
 * Reads mono 16-bit PCM in encoder-sized blocks, encodes each one and passes it to player.send
 * with a running sample timestamp. The constructor creates the thread but does not start it. The
 * loop lasts while player.capturer still points here, so replacing or clearing that field stops it
 * after the current read. Any failure reaches the player as a CodecException, and the recorder and
 * encoder are released on every exit.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.zalmemex.tblock.android.common.ErrorObject;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.codec.AMREncoder;
import com.zalmemex.tblock.poa.codec.AudioEncoder;
import com.zalmemex.tblock.poa.codec.EncodedFrame;
import com.zalmemex.tblock.poa.codec.SpeexEncoder;
import com.zalmemex.tblock.poa.exception.CodecException;

import java.util.HashMap;
import java.util.Map;

/**
 * Captures the microphone with AudioRecord while its player holds a talk lock, encodes each 20 ms
 * frame with the send codec ("05" Speex, "03" AMR) and sends it. With VAD a quiet frame goes out
 * as the 2-byte silence marker (0x00 0x00). Past the lock TOT it releases the lock.
 */
class AudioCapturer implements Runnable {
	/** Mean absolute sample value under which a frame counts as silence. */
	private static final int VAD_LEVEL = 100;

	final PlayerController player;
	final int groupId;
	final Thread thread;

	AudioCapturer(PlayerController player, int groupId) {
		this.player = player;
		this.groupId = groupId;
		this.thread = new Thread(this, "AudioCapturer_Thread");
	}

	@SuppressWarnings("unchecked")
	public void run() {
		// "05" parses to 5 and "03" to 3; any value other than 3 falls back to Speex.
		int codec = Integer.parseInt(player.sendMediaCodec);
		int rate = player.sendAudioSampleRate;
		AudioEncoder encoder = codec == 3 ? new AMREncoder(true) : new SpeexEncoder(true);
		AudioRecord record = null;
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("audioSampleRate", rate);
			byte[] pcm = new byte[((Long) encoder.prepare(param).get("inputSamples")).intValue()];
			int bufferSize = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), pcm.length * 4);
			record = new AudioRecord(player.audioRecordSourceType, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			long begin = System.currentTimeMillis();
			long timestamp = 0;
			while (player.capturer == this) {
				// A short read or an error code skips the block without advancing the timestamp.
				if (record.read(pcm, 0, pcm.length) != pcm.length) continue;
				// With lockTOTSec 30, capture ends once more than 30000 ms have passed since
				// recording began; 0 or less disables the limit.
				if (player.lockTOTSec > 0 && System.currentTimeMillis() - begin > player.lockTOTSec * 1000L) {
					if (Logger.isInfoEnabled()) Logger.info("AudioCapturer", "lock TOT reached : " + player.lockTOTSec);
					if (groupId == 0) player.requestChannelUnlock();
					else player.requestGroupUnlock(groupId);
					break;
				}
				if (player.captureAudioEnabled) {
					byte[] frame = new byte[2];
					if (!player.vadEnabled || !isSilent(pcm)) {
						EncodedFrame encoded = encoder.encodeFrame(pcm);
						frame = new byte[encoded.length];
						System.arraycopy(encoded.data, 0, frame, 0, encoded.length);
					}
					// While capture is disabled nothing is sent, but the timestamp still advances
					// so the gap is kept.
					player.send(frame, "AUDIO", groupId, codec, rate, timestamp);
				}
				// Advances by the samples in 20 ms: 320 at 16000 Hz.
				timestamp += rate / 50;
			}
		} catch (Throwable e) {
			player.onError(new CodecException(new ErrorObject("E0024", "Audio capture failed"), e));
		} finally {
			if (record != null) {
				if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
				record.release();
			}
			encoder.release();
		}
	}

	private static boolean isSilent(byte[] pcm) {
		long sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
		// A 640-byte block has 320 samples; if their absolute values sum to 25600 the mean is 80,
		// which is under 100, so the block is silent.
		return sum / (pcm.length / 2) < VAD_LEVEL;
	}
}
