/*
 * Singleton that plays short notification tones from raw resources through two MediaPlayers.
 * lockedPlayer stays prepared with the lock_by_me tone, while defaultPlayer is reset and reloaded
 * for every other tone. play vibrates for 300 ms (when sendMsg is set) instead of playing if a
 * call is active, the ringer is not normal or the voice volume is 0. Otherwise it stops any active
 * tone, rebuilds both players if the output stream changed, and starts the tone. When a tone ends
 * or fails, handleBeepEnd signals PlayerService and, for the two lock tones, re-enables capture on
 * the current PTT context.
 */
package com.zalmemex.airptt.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.bluetooth.PTTBTHeadsetManager;
import com.zalmemex.airptt.bluetooth.PTTBluetoothManager;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.CommonUtil;
import com.zalmemex.tblock.android.util.Logger;

public class PTTBeepManager {

	public enum BEEP_TYPE {

		lock_by_me_song,

		lock_by_someone_song,

		unlock_song,

		stopped_song,

		tot_end_song,

		message_song,

		bluetooth_on_song,

		bluetooth_off_song,

		group_locked_song,

		group_unlocked_song,

		group_start_song,

		group_end_song
	}

	private static PTTBeepManager instance;

	private Context context;

	private MediaPlayer defaultPlayer;

	private MediaPlayer lockedPlayer;

	/**
	 * This field and lockedBeepType hold the tone last started on each player; handleBeepEnd reads
	 * and clears them to learn which tone ended.
	 */
	private BEEP_TYPE defaultBeepType;

	private BEEP_TYPE lockedBeepType;

	/**
	 * Stream type the current players were built with; play compares it with a fresh computation
	 * to decide whether to rebuild.
	 */
	private int streamType;

	private Vibrator vibrator;

	private AudioManager audioManager;

	/**
	 * Builds an android.resource URI from the package name and the tone's raw resource id; a parse
	 * failure is logged and null is returned.
	 */
	private Uri buildBeepUri(BEEP_TYPE type) {
		Uri uri;
		String uriString = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName();
		switch (type) {
			case bluetooth_on_song:
				uriString = uriString + "/" + R.raw.bluetooth_on;
				break;
			case group_end_song:
				uriString = uriString + "/" + R.raw.individual_ptt_end;
				break;
			case group_locked_song:
				uriString = uriString + "/" + R.raw.group_locked;
				break;
			case group_start_song:
				uriString = uriString + "/" + R.raw.individual_ptt_start;
				break;
			case group_unlocked_song:
				uriString = uriString + "/" + R.raw.group_unlocked;
				break;
			case bluetooth_off_song:
				uriString = uriString + "/" + R.raw.bluetooth_off;
				break;
			case lock_by_me_song:
				uriString = uriString + "/" + R.raw.locked_by_me;
				break;
			case lock_by_someone_song:
				uriString = uriString + "/" + R.raw.locked_by_someone;
				break;
			case message_song:
				uriString = uriString + "/" + R.raw.message;
				break;
			case stopped_song:
				uriString = uriString + "/" + R.raw.closebeep;
				break;
			case tot_end_song:
				uriString = uriString + "/" + R.raw.tot_end;
				break;
			case unlock_song:
				uriString = uriString + "/" + R.raw.unlocked;
				break;
			default:
				break;
		}

		try {
			uri = Uri.parse(uriString);
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "Uri parse exception. beepType=" + type, e);
			uri = null;
		}
		return uri;
	}

	/**
	 * Because the stored type is cleared, a second callback for the same tone (error then
	 * completion, or stopActivePlayers then completion) still sends message 9050 but does not
	 * re-enable capture again.
	 */
	void handleBeepEnd(MediaPlayer mp) {
		try {
			BEEP_TYPE beepType = null;
			if (lockedPlayer == mp) {
				beepType = lockedBeepType;
				lockedBeepType = null;
			} else if (defaultPlayer == mp) {
				beepType = defaultBeepType;
				defaultBeepType = null;
			}

			if (PlayerService.instance != null) {
				PlayerService.instance.serviceHandler.sendEmptyMessage(9050);
			}

			if (BEEP_TYPE.lock_by_me_song == beepType || BEEP_TYPE.group_locked_song == beepType) {
				if (PTTContextManager.getInstance().getCurrentPTTContext() != null) {
					PTTContextManager.getInstance().getCurrentPTTContext().playerCaptureAudioEnable(true);
				}
			}
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "beepPlayEnd exception", e);
		}
	}

	/**
	 * Audio is routed through the Bluetooth manager before starting. The tone type and listeners
	 * are recorded only after start returns, so a throwing start yields false with nothing
	 * recorded.
	 */
	private boolean startBeep(BEEP_TYPE type, MediaPlayer beepPlayer) {
		boolean started = false;
		try {
			PTTBluetoothManager.getInstance().bluetoothSpeakerOn();
			beepPlayer.start();
			if (lockedPlayer == beepPlayer) {
				lockedBeepType = type;
			} else if (defaultPlayer == beepPlayer) {
				defaultBeepType = type;
			}

			beepPlayer.setOnCompletionListener(new CompletionListener(this));
			beepPlayer.setOnErrorListener(new ErrorListener(this));
			started = true;
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "start exception. beepType=" + type, e);
		}

		return started;
	}

	private void releasePlayers() {
		defaultBeepType = null;
		lockedBeepType = null;

		if (defaultPlayer != null) {
			defaultPlayer.stop();
			defaultPlayer.release();
			defaultPlayer = null;
		}

		if (lockedPlayer != null) {
			lockedPlayer.stop();
			lockedPlayer.release();
			lockedPlayer = null;
		}
	}

	public static PTTBeepManager getInstance() {
		if (PTTBeepManager.instance == null) {
			PTTBeepManager.instance = new PTTBeepManager();
		}
		return PTTBeepManager.instance;
	}

	/**
	 * Voice call is the default. On devices that CommonUtil does not flag as communication-mode,
	 * music is used when a wired headset is on, or when speakerphone is on and no Bluetooth
	 * headset is connected. Speakerphone with a Bluetooth headset keeps voice call.
	 */
	private int computeStreamType() {
		int streamType = AudioManager.STREAM_VOICE_CALL;

		boolean headsetConnected = PTTBTHeadsetManager.getInstance().isHeadsetConnected(context);

		if (!CommonUtil.isAudioModeCommunicationModeDevice()) {
			if (!audioManager.isSpeakerphoneOn()) {
				if (audioManager.isWiredHeadsetOn()) {
					streamType = AudioManager.STREAM_MUSIC;
				}
			} else if (audioManager.isWiredHeadsetOn()) {
				streamType = AudioManager.STREAM_MUSIC;
			} else if (!headsetConnected) {
				streamType = AudioManager.STREAM_MUSIC;
			}
		}

		return streamType;
	}

	/**
	 * Returns false for models whose name contains the listed string; lock_by_me then plays
	 * through defaultPlayer instead of lockedPlayer.
	 */
	private boolean isBeepSupported() {
		return !Build.MODEL.contains("LG-F240");
	}

	/**
	 * handleBeepEnd runs before each stop so an interrupted tone still signals its end.
	 * lockedPlayer is prepared again because it restarts without reloading, whereas play reloads
	 * defaultPlayer, so stop alone is enough for it.
	 */
	private void stopActivePlayers() {
		try {
			if (lockedPlayer.isPlaying()) {
				handleBeepEnd(lockedPlayer);
				lockedPlayer.stop();
				lockedPlayer.prepare();
			}
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "lockedBeepPlayer isPlayingCheck exception.", e);
		}

		try {
			if (defaultPlayer.isPlaying()) {
				handleBeepEnd(defaultPlayer);
				defaultPlayer.stop();
			}
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "defaultBeepPlayer isPlayingCheck exception.", e);
		}
	}

	public void create(Context c) {
		this.context = c;
		this.vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

		this.initBeep();
	}

	public void destroy() {
		this.releasePlayers();
	}

	/**
	 * Old players are released first. Any exception is logged and leaves the players only partly
	 * built, and defaultPlayer gets no data source here.
	 */
	public void initBeep() {
		try {
			this.releasePlayers();

			streamType = this.computeStreamType();
			defaultPlayer = new MediaPlayer();
			defaultPlayer.setAudioStreamType(streamType);

			lockedPlayer = new MediaPlayer();
			lockedPlayer.setAudioStreamType(streamType);
			lockedPlayer.reset();
			lockedPlayer.setDataSource(context, this.buildBeepUri(BEEP_TYPE.lock_by_me_song));
			lockedPlayer.prepare();
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "init exception.", e);
		}
	}

	public void play(BEEP_TYPE type, boolean sendMsg) {
		if (PlayerService.isCalling) {
			if (sendMsg) {
				vibrator.vibrate(300);
			}
		} else {
			int ringerMode = this.audioManager.getRingerMode();
			int streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			// In silent or vibrate mode, or at voice volume 0, nothing plays. The lock tones
			// re-enable capture here because no completion callback will arrive.
			if (ringerMode != AudioManager.RINGER_MODE_NORMAL || streamVolume == 0) {
				if (sendMsg) {
					vibrator.vibrate(300);
				}

				if (BEEP_TYPE.lock_by_me_song == type || BEEP_TYPE.group_locked_song == type) {
					if (PTTContextManager.getInstance().getCurrentPTTContext() != null) {
						PTTContextManager.getInstance().getCurrentPTTContext().playerCaptureAudioEnable(true);
					}
				}
			} else {
				this.stopActivePlayers();

				// Example: on a device not in communication mode with speakerphone off, plugging
				// in a wired headset switches the stream from voice call to music, so both players
				// are rebuilt on the new stream.
				if (this.computeStreamType() != streamType) {
					this.initBeep();
				}

				boolean started = false;
				started = this.isBeepSupported();

				if (BEEP_TYPE.lock_by_me_song == type && started) {
					started = this.startBeep(type, lockedPlayer);
				} else {
					try {
						Uri uri = this.buildBeepUri(type);
						defaultPlayer.reset();
						defaultPlayer.setDataSource(context, uri);
						defaultPlayer.prepare();
					} catch (Exception e) {
						Logger.error(this.getClass().getSimpleName(), "defaultBeepPlayer play exception.", e);
					}

					started = this.startBeep(type, defaultPlayer);
				}
				// A failed start rebuilds both players so the next play begins from fresh players.
				if (!started) {
					this.initBeep();
				}
			}
		}
	}
}
