/*
 * Runs on the main looper, so player events, ticks and recording writes are handled one at a time
 * in arrival order. handleMessage switches on the event code, updates the slot's fields directly,
 * then forwards a copy to the main screen and refreshes the lock display. Audio chunks (901) and
 * the duplicate-login event (1126) are not forwarded. When another member takes the lock, a WAV
 * file is opened, 901 chunks are appended to it, and clearLock closes it through endRecording.
 */
package com.zalmemex.airptt.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.audio.PTTBeepManager;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.airptt.video.VideoPTTManager;
import com.zalmemex.tblock.android.util.Logger;

/**
 * A slot's handler on the main thread. It takes the player's events, keeps the slot's state
 * (started, users present, talk lock, talk time, recordings of what is heard, chat history with
 * the members' joins and leaves as user alarms), plays the beeps, and forwards the events to the
 * main screen's handler.
 */
class PTTContextHandler extends Handler {
	/**
	 * The slot whose fields (lockStatus, lockerID, playerIsStarted, the talk-time counters) this
	 * handler writes without going through setters.
	 */
	final PTTContext ctx;
	/**
	 * Open only while another member holds the lock on a recordable channel. While null, incoming
	 * 901 audio is discarded.
	 */
	private RandomAccessFile recording = null;
	private File recordingFile = null;
	private String recordingUserId = "";
	private String recordingUserName = "";
	/** The sample rate of a group lock's talk (from its SDP), 0 for the channel's. */
	private int recordingRate = 0;

	PTTContextHandler(PTTContext ctx) {
		super(Looper.getMainLooper());
		this.ctx = ctx;
	}

	/**
	 * Failures are logged and swallowed, so a beep that cannot play never stops the state update
	 * around it.
	 */
	static void beep(PTTBeepManager.BEEP_TYPE type) {
		try {
			PTTBeepManager.getInstance().play(type, true);
		} catch (Exception e) {
			Logger.error(PTTContextHandler.class.getSimpleName(), "beep Exception", e);
		}
	}

	/**
	 * False when the slot has no server, so every user then counts as someone else.
	 */
	private boolean isMe(String userId) {
		return ctx.getServerInfo() != null && ctx.getServerInfo().userId.equals(userId);
	}

	private void refreshLockUI() {
		WalkieTalkie wt = WalkieTalkie.instance;
		try {
			if (wt != null)
				wt.setUILockChannel(ctx, ctx.lockStatus, ctx.lockerID, ctx.lockerName, ctx.lockerLocation);
		} catch (Exception e) {
			Logger.error(PTTContext.class.getSimpleName(), "setUILockChannel Exception", e);
		}
	}

	/**
	 * Every path that ends a lock comes through here: a start, a stop, the locker leaving, or an
	 * unlock. It cancels the pending talk-time tick, marks the channel free (1705) and finishes
	 * any open recording.
	 */
	private void clearLock() {
		removeMessages(16);
		ctx.lockStatus = 1705;
		ctx.lockerID = "";
		ctx.lockerName = "";
		ctx.lockerLocation = "";
		endRecording();
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		if (Logger.isDebugEnabled())
			Logger.debug(PTTContext.class.getSimpleName(), ctx.ctxId + " handleMessage what=" + msg.what);
		switch (msg.what) {
		case 1105:
			ctx.playerIsStarted = true;
			clearLock();
			ctx.hideProgress();
			ctx.saveLastConnectedStatus(true);
			break;
		case 1104:
			// The stop beep plays only if the player had really started, so a failed join stays
			// silent. scheduleRetry then decides whether to rejoin.
			boolean wasStarted = ctx.playerIsStarted;
			ctx.playerIsStarted = false;
			ctx.playerInfo.clear();
			ctx.player.captureAudioEnable(false);
			clearLock();
			ctx.hideProgress();
			if (wasStarted)
				beep(PTTBeepManager.BEEP_TYPE.stopped_song);
			ctx.scheduleRetry();
			break;
		case 1124:
			ctx.playerInfo.putPlayerInifo(data.getCharSequence("userId").toString(), data.getCharSequence("userName").toString());
			ctx.playerInfo.setPlayerCount(data.getInt("userCount"));
			// This device's own join is not reported to VideoPTTManager and not written to the
			// chat history.
			if (!isMe(data.getCharSequence("userId").toString())) {
				VideoPTTManager.getInstance().receivedJoinedPlayer(ctx, data.getCharSequence("userId").toString(), data.getCharSequence("userName").toString());
				saveChat(data.getCharSequence("userId").toString(), data.getCharSequence("userName").toString(),
						ctx.context.getString(R.string.chat_user_joined, data.getCharSequence("userName")), 3);
			}
			break;
		case 1125:
			String leaver = data.getCharSequence("userId").toString();
			ctx.playerInfo.removePlayerInfo(leaver);
			ctx.playerInfo.setPlayerCount(data.getInt("userCount"));
			// If the leaver held the lock, it is cleared here; otherwise the channel would stay
			// locked with nobody talking.
			if (leaver.equals(ctx.lockerID))
				clearLock();
			VideoPTTManager.getInstance().receivedLeavedPlayer(ctx, leaver, data.getCharSequence("userName").toString());
			saveChat(leaver, data.getCharSequence("userName").toString(), ctx.context.getString(R.string.chat_user_left, data.getCharSequence("userName")), 3);
			break;
		case 1122:
		case 1127:
			// A group answer maps to the 1706-1709 codes and a channel answer to 1701-1705.
			boolean group = (msg.what == 1127);
			if ("true".equals(String.valueOf(data.getCharSequence("success")))) {
				// String.valueOf turns a missing key into the text "null", not a null reference.
				ctx.lockerID = String.valueOf(data.getCharSequence("lockerId"));
				ctx.lockerName = String.valueOf(data.getCharSequence("userName"));
				ctx.lockerLocation = data.getCharSequence("location") == null ? "" : data.getCharSequence("location").toString();
				if (isMe(ctx.lockerID)) {
					ctx.lockStatus = group ? 1708 : 1703;
					// the microphone goes out once the lock beep has ended (PTTBeepManager)
					ctx.player.captureAudioEnable(false);
					ctx.playerTotCounting = 0;
					ctx.groupTotCounting = 0;
					// Starts the one-second talk-time tick (case 16). Both counters were reset
					// just above, so it counts from zero.
					sendEmptyMessageDelayed(16, 1000);
					beep(group ? PTTBeepManager.BEEP_TYPE.group_locked_song : PTTBeepManager.BEEP_TYPE.lock_by_me_song);
				} else {
					ctx.lockStatus = group ? 1707 : 1702;
					// getInt gives 0 when the key is absent, and endRecording then uses the rate
					// for the channel's audio quality.
					recordingRate = data.getInt("audioSampleRate");
					startRecording(ctx.lockerID, ctx.lockerName);
					beep(PTTBeepManager.BEEP_TYPE.lock_by_someone_song);
				}
			} else if (ctx.lockStatus == 1701 || ctx.lockStatus == 1706) {
				// refused: the lock stays with the member who holds it
				ctx.lockStatus = ctx.lockerID.length() > 0 ? (group ? 1707 : 1702) : 1705;
			}
			break;
		case 1123:
		case 1128:
			// Computed before clearLock resets lockStatus. lockType goes back to -1 only when this
			// device held the lock or was giving it back.
			boolean mine = (ctx.lockStatus == 1703 || ctx.lockStatus == 1704 || ctx.lockStatus == 1708 || ctx.lockStatus == 1709);
			ctx.player.captureAudioEnable(false);
			clearLock();
			beep(msg.what == 1128 ? PTTBeepManager.BEEP_TYPE.group_unlocked_song : PTTBeepManager.BEEP_TYPE.unlock_song);
			if (mine)
				ctx.lockType = -1;
			break;
		case 16:
			// talk time of my lock, one tick a second; at the channel's limit the lock is given back
			if (ctx.lockStatus != 1703 && ctx.lockStatus != 1708)
				return;
			if (ctx.lockStatus == 1708)
				ctx.groupTotCounting++;
			else
				ctx.playerTotCounting++;
			// A limit of 0 or less, or no channel, means the talk time is unlimited.
			int tot = ctx.getChannelInfo() == null ? -1 : ctx.getChannelInfo().tot;
			// With tot 60, the 60th tick beeps and gives the lock back, and no further tick is
			// scheduled. The maximum is used because only one of the two counters grows during a
			// lock.
			if (tot > 0 && Math.max(ctx.playerTotCounting, ctx.groupTotCounting) >= tot) {
				beep(PTTBeepManager.BEEP_TYPE.tot_end_song);
				ctx.sendChannelUnLock(ctx.getLockType(), ctx.getLastLockKeyCode());
			} else {
				sendEmptyMessageDelayed(16, 1000);
			}
			break;
		case 1121:
			// The last saveChat argument is 0 for a received message, 1 for one this device sent
			// (9005), and 3 for a join or leave notice.
			saveChat(data.getString("senderId"), data.getString("senderName"), data.getString("message"), 0);
			beep(PTTBeepManager.BEEP_TYPE.message_song);
			break;
		case 9005:
			ctx.player.sendTextMessage(data.getString("message"));
			saveChat(data.getString("senderId"), data.getString("senderName"), data.getString("message"), 1);
			break;
		case 901:
			// originType 1 the channel's talk, 2 a group call's (through the group's lock handler)
			if (recording != null) {
				try {
					// The bytes from offset to offset plus dataLength of msg.obj are written.
					// Returning here keeps every audio chunk away from the main screen and from
					// the lock display.
					recording.write((byte[]) msg.obj, data.getInt("offset"), data.getInt("dataLength"));
				} catch (Exception e) {
					Logger.error(PTTContext.class.getSimpleName(), "recording Exception", e);
				}
			}
			return;
		case 1100:
			// a join the relay refused (E0030) forgets the password, so the next join asks again
			if ("E0030".equals(data.getString("errorCode")))
				ctx.setChannelPassword("");
			break;
		case 1126:
			// this login joined the channel on another device: leave, and show the login screen with its notice
			ctx.requestPlayerStop();
			PlayerService.saveDuplicatedChannelLoginTime(ctx.context, System.currentTimeMillis());
			if (PlayerService.instance != null)
				PlayerService.instance.serviceLogout(true);
			return;
		default:
			break;
		}
		// A copy is sent because the Looper recycles msg once handleMessage returns.
		// Message.obtain(msg) keeps what, the args, obj and the Bundle.
		PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(msg));
		// A refused join (1100) leaves the lock display as it is.
		if (msg.what != 1100)
			refreshLockUI();
	}

	private void saveChat(String senderId, String senderName, String message, int isSender) {
		// Nothing is saved without a channel, because each history row is keyed by the channel's
		// chId.
		if (ctx.getChannelInfo() == null)
			return;
		try {
			ChatDBHelper helper = ChatDBHelper.getInstance(ctx.context, 6);
			helper.insertChat(helper.getWritableDatabase(), WalkieTalkie.getCurrentServerAddress(ctx.getServerInfo(), ""),
					ctx.getChannelInfo().chId, senderId, senderName, message, isSender, System.currentTimeMillis());
		} catch (Exception e) {
			Logger.error(PTTContext.class.getSimpleName(), "saveChat Exception", e);
		}
	}

	/** Heard talk of a recordable channel goes into a WAV file under PlayerService.storage_path. */
	private void startRecording(String userId, String userName) {
		// Closing first means that a lock taken over by another member finishes the previous
		// speaker's file before a new one opens.
		endRecording();
		// On a channel that is not recordable, or with no storage path, recording stays null and
		// the audio that follows is discarded.
		if (ctx.getChannelInfo() == null || !ctx.getChannelInfo().isRecordable || PlayerService.storage_path.length() == 0)
			return;
		try {
			File dir = new File(PlayerService.storage_path);
			dir.mkdirs();
			recordingFile = new File(dir, "ptt_" + System.currentTimeMillis() + ".wav");
			recording = new RandomAccessFile(recordingFile, "rw");
			// Forty-four zero bytes hold the place of the WAV header, which endRecording fills in
			// once the data length is known.
			recording.write(new byte[44]);
			recordingUserId = userId;
			recordingUserName = userName;
		} catch (Exception e) {
			Logger.error(PTTContext.class.getSimpleName(), "startRecording Exception", e);
			recording = null;
		}
	}

	/** Writes the WAV header (16-bit mono at the group lock's or the channel's rate), lists the file and tells the main screen (902). */
	private void endRecording() {
		if (recording == null)
			return;
		try {
			// A group lock's rate from its SDP wins. Otherwise "high" quality gives 32000 Hz,
			// "middle" 16000 Hz and anything else 8000 Hz.
			int rate = recordingRate > 0 ? recordingRate : "high".equalsIgnoreCase(ctx.getChannelInfo().chAudioQuality) ? 32000
					: "middle".equalsIgnoreCase(ctx.getChannelInfo().chAudioQuality) ? 16000 : 8000;
			// Only the audio bytes written after the reserved header count toward len.
			int len = (int) recording.length() - 44;
			java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			// The header holds the RIFF size (36 + len), a 16-byte fmt chunk, PCM format 1, one
			// channel, the rate, the byte rate (rate × 2), block align 2, 16 bits per sample, and
			// the data size len.
			h.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
					.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(len);
			recording.seek(0);
			recording.write(h.array());
			recording.close();
			recording = null;
			// If nothing was heard, the file is deleted and never listed.
			if (len <= 0) {
				recordingFile.delete();
				return;
			}
			// At 8000 Hz, 160000 bytes divided by 16000 gives 10 s, which is stored as "00:00:10".
			long secs = len / (rate * 2);
			Date now = new Date();
			PTTDBHelper helper = PTTDBHelper.getInstance(ctx.context, 7);
			SQLiteDatabase db = helper.getWritableDatabase();
			helper.insertPtt(db, WalkieTalkie.getCurrentServerAddress(ctx.getServerInfo(), ""), ctx.getChannelInfo().chId, ctx.getServerInfo().serverId,
					new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now), recordingUserId, recordingUserName, recordingFile.getAbsolutePath(),
					String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			// The storage limit is passed in bytes: maxStorageVal megabytes × 1024 × 1024, so 100
			// becomes 104857600.
			helper.deleteOldPtt(db, PlayerService.maxStorageVal * 1024 * 1024);
			FileLogger.write("recording", recordingFile.getAbsolutePath(), "" + len);
			// Code 902 tells the main screen that a new recording has been listed.
			PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(null, 902));
		} catch (Exception e) {
			Logger.error(PTTContext.class.getSimpleName(), "endRecording Exception", e);
			recording = null;
		}
	}
}
