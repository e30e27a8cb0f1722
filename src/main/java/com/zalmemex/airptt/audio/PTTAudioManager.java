/*
 * Process-wide singleton that wraps the system AudioManager for push-to-talk. It reports the
 * current output route, sets and persists the voice stream volume and the speaker choice, and
 * manages audio focus through PTTAudioFocusHelper. It also decides when the player controller
 * mutes all channels or only the main channel. create must run before any other instance method,
 * since it supplies the Context and AudioManager that they use. Volume and speaker state persist
 * in the WalkieTalkie_DATA preferences, and the speaker flag is mirrored into
 * PlayerService.isSpeakerOn.
 */
package com.zalmemex.airptt.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.zalmemex.airptt.bluetooth.PTTBTHeadsetManager;
import com.zalmemex.airptt.br.SystemEventListner;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

public class PTTAudioManager {

	/**
	 * Created lazily on the first getInstance call and never replaced afterwards.
	 */
	private static PTTAudioManager instance;

	private Context context;

	private AudioManager audioManager;

	private PTTAudioFocusHelper focusHelper;

	/**
	 * Set from outside through setCalling. While it is true, speakerphone is forced off and a
	 * ringer-mode recheck mutes all channels.
	 */
	private boolean calling = false;

	private boolean muted = false;

	private boolean solo = false;

	public static PTTAudioManager getInstance() {
		if (PTTAudioManager.instance == null) {
			PTTAudioManager.instance = new PTTAudioManager();
		}
		return PTTAudioManager.instance;
	}

	public void create(Context _context) {
		this.context = _context;

		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		this.focusHelper = new PTTAudioFocusHelper(_context);
	}

	/**
	 * Returns 0 unless Bluetooth SCO is on and the STREAM_BLUETOOTH_SCO constant can be read by
	 * reflection; if the lookup fails, the error is printed and 0 is kept.
	 */
	private int getBluetoothScoStreamType() {
		int result = 0;
		if (this.audioManager.isBluetoothScoOn()) {
			try {
				result = AudioManager.class.getField("STREAM_BLUETOOTH_SCO").getInt(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Checks run in priority order. Speakerphone wins over any headset, a wired headset together
	 * with a connected Bluetooth headset is reported as a pair, and the built-in earpiece is the
	 * fallback.
	 */
	public wtConst.AUDIO_STATE PTTAudioState() {
		boolean bluetoothOn = PTTBTHeadsetManager.getInstance().isHeadsetConnected(this.context);
		wtConst.AUDIO_STATE stateAudio = wtConst.AUDIO_STATE.innerSpeaker;
		if (this.audioManager.isSpeakerphoneOn()) {
			stateAudio = wtConst.AUDIO_STATE.speaker;
		} else if (this.audioManager.isWiredHeadsetOn() && bluetoothOn) {
			stateAudio = wtConst.AUDIO_STATE.bluetoothAndEarphone;
		} else if (this.audioManager.isWiredHeadsetOn()) {
			stateAudio = wtConst.AUDIO_STATE.earphone;
		} else if (bluetoothOn) {
			stateAudio = wtConst.AUDIO_STATE.bluetooth;
		}
		return stateAudio;
	}

	public void destroy() {
		if (this.audioManager != null) {
			this.audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this.context.getPackageName(),
					SystemEventListner.class.getName()));
		}
	}

	public AudioManager getAudioManager() {
		return this.audioManager;
	}

	/**
	 * Stream 0 equals AudioManager.STREAM_VOICE_CALL, the stream that the volume getters and
	 * setAudioVolume use.
	 */
	public int getStreamMaxVolume() {
		return this.audioManager.getStreamMaxVolume(0);
	}

	public int getStreamVolume() {
		return this.audioManager.getStreamVolume(0);
	}

	public void abandonAudioFocus() {
		Logger.debug(this.getClass().getSimpleName(), "abandonAudioFocus");
		boolean result = false;
		if (this.focusHelper != null) {
			result = this.focusHelper.abandonFocus();
		}
		Logger.debug(this.getClass().getSimpleName(), "abandonAudioFocus result=" + result);
	}

	public void requestAudioFocus() {
		Logger.debug(this.getClass().getSimpleName(), "requestAudioFocus");
		boolean result = false;
		if (this.focusHelper != null) {
			result = this.focusHelper.requestFocus();
		}
		Logger.debug(this.getClass().getSimpleName(), "requestAudioFocus result=" + result);
	}

	public void adjustStreamVolume(int direction) {
		// Without SCO, the adjustment lands on stream 0, the same voice stream that setAudioVolume
		// sets.
		int streamType = this.getBluetoothScoStreamType();
		Logger.debug(this.getClass().getSimpleName(), "adjustStreamVolume streamType=" + streamType);
		this.audioManager.adjustStreamVolume(streamType, direction, 1);
	}

	public boolean isBluetoothScoOn() {
		return this.audioManager.isBluetoothScoOn();
	}

	public boolean isCalling() {
		return this.calling;
	}

	public boolean isRingerModeNormal() {
		if (2 == this.audioManager.getRingerMode()) {
			return true;
		}
		return false;
	}

	/**
	 * When no value has been saved, the current stream volume is returned.
	 */
	public int loadAudioVolume() {
		SharedPreferences preferences = this.context.getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);
		return preferences.getInt("audioVolume", this.getStreamVolume());
	}

	/**
	 * Reading also overwrites PlayerService.isSpeakerOn, and it defaults to true when nothing was
	 * saved.
	 */
	public boolean loadSpeakerState() {
		SharedPreferences preferences = this.context.getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);
		PlayerService.isSpeakerOn = preferences.getBoolean("isSpeakerOn", true);

		return PlayerService.isSpeakerOn;
	}

	public void saveCurrentAudioVolume() {
		SharedPreferences preferences = this.context
				.getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putInt("audioVolume", this.getStreamVolume());
		preferencesEditor.commit();
	}

	public void saveSpeakerState(boolean bSpeakerOn) {
		PlayerService.isSpeakerOn = bSpeakerOn;

		SharedPreferences preferences = this.context.getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean("isSpeakerOn", bSpeakerOn);
		preferencesEditor.commit();
	}

	/**
	 * Order matters: the new level is saved first, then the mute state is recomputed, so a volume
	 * of 0 mutes all channels.
	 */
	public void setAudioVolume(int audioVolume) {
		Logger.debug(this.getClass().getSimpleName(), "setAudioVolume audioVolume=" + audioVolume);
		this.audioManager.setStreamVolume(0, audioVolume, 0);
		this.saveCurrentAudioVolume();
		this.setRingerModeChanged();
	}

	public void setCalling(boolean val) {
		this.calling = val;
	}

	/**
	 * Mute requests are dropped unless the ringer is in normal mode.
	 */
	public void setChannelModeChange(boolean _muted) {
		if (this.isRingerModeNormal()) {
			FileLogger.write("Main Channel Mute", "mute : " + _muted);
			PTTContextManager.getInstance().setPlayerControllerMuteChannel(_muted);
		}
	}

	/**
	 * Everything stays muted unless the ringer is normal, no call is active and the voice stream
	 * volume is above 0. For example, a normal ringer with no call and volume 3 unmutes all
	 * channels.
	 */
	public void setRingerModeChanged() {
		Logger.debug(this.getClass().getSimpleName(), "setRingerModeChanged");
		if (this.isRingerModeNormal()) {
			if (this.calling) {
				PTTContextManager.getInstance().setPlayerControllerMuteAll(true);
			} else if (this.audioManager.getStreamVolume(0) == 0) {
				PTTContextManager.getInstance().setPlayerControllerMuteAll(true);
			} else {
				PTTContextManager.getInstance().setPlayerControllerMuteAll(false);
			}
		} else {
			PTTContextManager.getInstance().setPlayerControllerMuteAll(true);
		}
	}

	/**
	 * A wired headset or an active call forces speakerphone off, so the requested value applies
	 * only when neither holds.
	 */
	public void setSpeakerphoneOn(boolean _speakerOn) {
		if (!this.audioManager.isWiredHeadsetOn()) {
			if (this.calling) {
				this.audioManager.setSpeakerphoneOn(false);
			} else {
				this.audioManager.setSpeakerphoneOn(_speakerOn);
			}
		} else {
			this.audioManager.setSpeakerphoneOn(false);
		}
	}

	public void setStreamSoloOn(boolean _solo) {
		this.audioManager.setStreamSolo(0, _solo);
	}
}
