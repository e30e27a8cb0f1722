package com.zalmemex.airptt.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import android.os.Handler;

import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.packet.AuthPacket;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.controller.Controller;
import com.zalmemex.tblock.poa.core.controller.PlayerController;

/**
 * A slot's player on its channel: it creates the poa engine (PlayerController), starts and stops
 * it in order on its own worker thread (InitAndStartTask, StopTask), and sends the talk lock,
 * chat and the custom messages (member info, video PTT) on the channel. The engine's events come
 * back through the listeners to handler, the slot's PTTContextHandler.
 */
public class PTTPlayer {
	/** Custom message codes; the body is JSON {userId, userName, roomId, to}. */
	static final byte CUSTOM_PLAYER_INFO = 1;
	static final byte CUSTOM_VIDEO_START = 2;
	static final byte CUSTOM_VIDEO_STOP = 3;

	final Handler handler;
	final PTTContext channelView;
	PlayerController mediaPlayer = null;
	WalkieTalkie.PlayerInitInfo session = null;
	int groupSessionId = 0;
	int userCount = 0;
	boolean groupLocked = false;
	boolean starting = false;
	boolean stopping = false;
	boolean initializing = false;
	String lockerName = "";
	private boolean mute = false;
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	final StartedListener onStartedListener = new StartedListener(this);
	final ErrorListener onErrorListener = new ErrorListener(this);
	final StoppedListener onStoppedListener = new StoppedListener(this);
	final ChannelLockedListener onChannelLockedListener = new ChannelLockedListener(this);
	final ChannelUnlockedListener onChannelUnlockedListener = new ChannelUnlockedListener(this);
	final ChannelJoinedListener onChannelJoinedListener = new ChannelJoinedListener(this);
	final ChannelLeavedListener onChannelLeavedListener = new ChannelLeavedListener(this);
	final TrackDataRenderedListener onTrackDataRenderedListener = new TrackDataRenderedListener(this);
	final MessageReceivedListener onMessageReceivedListener = new MessageReceivedListener(this);
	final CustomMessageReceivedListener onCustomMessageReceivedListener = new CustomMessageReceivedListener(this);
	final TrackDataReceivedListener onTrackDataReceivedListener = new TrackDataReceivedListener(this);
	final KeepAliveReceivedListener onKeepAliveReceivedListener = new KeepAliveReceivedListener(this);
	final LeavedByDuplicatedChannelLoginListener onLeavedByDuplicatedChannelLoginListener = new LeavedByDuplicatedChannelLoginListener(this);
	final GroupChannelListener onGroupListener = new GroupChannelListener(this);
	final GroupLockListener onGroupLockListener = new GroupLockListener(this);

	PTTPlayer(PTTContext channelView) {
		this.channelView = channelView;
		this.handler = channelView.handler;
	}

	/** A new engine, muted as the slot is. */
	PlayerController createMediaPlayer() {
		PlayerController controller = new PlayerController(channelView.context);
		controller.setMute(mute);
		return controller;
	}

	public PlayerController getController() {
		return mediaPlayer;
	}

	/** Joins session.curChannel with a fresh engine, after any stop still queued. */
	void initAndStart(WalkieTalkie.PlayerInitInfo session) {
		this.session = session;
		starting = true;
		worker.execute(() -> {
			mediaPlayer = createMediaPlayer();
			new InitAndStartTask(this).run();
		});
	}

	void stop() {
		worker.execute(new StopTask(this, false));
	}

	/** The event belongs to the channel the slot is on now. */
	boolean checkPttInfo() {
		return session != null && channelView.getChannelInfo() != null && channelView.getServerInfo() != null
				&& session.curChannel.chUrl.equals(channelView.getChannelInfo().chUrl);
	}

	String getDebugInfo() {
		return " ctx=" + channelView.ctxId + " state=" + (mediaPlayer == null ? -1 : mediaPlayer.getState()) + " starting=" + starting
				+ " stopping=" + stopping + " initializing=" + initializing;
	}

	/** The rate of "a=rtpmap:<pt> <codec>/<rate>" in an SDP, else def. */
	int parseAudioSdpToSampleRate(String sdp, int def) {
		if (sdp == null)
			return def;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("a=rtpmap:\\d+ [^/\\s]+/(\\d+)").matcher(sdp);
		return m.find() ? Integer.parseInt(m.group(1)) : def;
	}

	void requestChannelLeave() {
		mediaPlayer.requestChannelLeave();
	}

	/** The engine takes no auth packet: the relay admits by the keys and OTP of the join. */
	void sendAuthPacket(AuthPacket authPacket) {
		Logger.info(PTTPlayer.class.getSimpleName(), "sendAuthPacket: not carried by the engine" + getDebugInfo());
	}

	/** The talk lock of the slot's group call while there is one, else of the channel. */
	void requestChannelLock(String location) {
		GroupChannel group = channelView.getGroupChannel();
		if (mediaPlayer != null && group.isGroupChannelConnected())
			mediaPlayer.requestGroupLock(group.getGroupSessionID(), location);
		else if (mediaPlayer != null)
			mediaPlayer.requestChannelLock(location);
	}

	void requestChannelUnlock() {
		GroupChannel group = channelView.getGroupChannel();
		if (mediaPlayer != null && group.isGroupChannelConnected())
			mediaPlayer.requestGroupUnlock(group.getGroupSessionID());
		else if (mediaPlayer != null)
			mediaPlayer.requestChannelUnlock();
	}

	void captureAudioEnable(boolean enable) {
		if (mediaPlayer != null)
			mediaPlayer.setCaptureAudioEnabled(enable);
	}

	void sendTextMessage(String message) {
		if (mediaPlayer != null)
			mediaPlayer.sendMessage(message);
	}

	void setMute(boolean mute) {
		this.mute = mute;
		if (mediaPlayer != null)
			mediaPlayer.setMute(mute);
	}

	void sendCustom(byte code, PTTContext ctx, String to, String roomId) {
		if (mediaPlayer == null || mediaPlayer.getState() != Controller.STATE_STARTED)
			return;
		try {
			JSONObject json = new JSONObject();
			json.put("userId", ctx.getServerInfo().userId);
			json.put("userName", ctx.getUserName());
			json.put("to", to);
			json.put("roomId", roomId);
			byte[] body = json.toString().getBytes("UTF-8");
			mediaPlayer.sendCustomMessage(code, body, to.length() == 0 ? null : to);
		} catch (Exception e) {
			Logger.error(PTTPlayer.class.getSimpleName(), "sendCustom Exception", e);
		}
	}

	/** Tells the channel who this user is; the others answer with theirs (member search). */
	public void sendPlayerInfo2(PTTContext ctx) {
		sendCustom(CUSTOM_PLAYER_INFO, ctx, "", "");
	}

	public void sendVideoPTTStartToChannel(PTTContext ctx, String roomId) {
		sendCustom(CUSTOM_VIDEO_START, ctx, "", roomId);
	}

	public void sendVideoPTTStartToUser(PTTContext ctx, String userId, String roomId) {
		sendCustom(CUSTOM_VIDEO_START, ctx, userId, roomId);
	}

	public void sendVideoPTTStopToChannel(PTTContext ctx, String roomId) {
		sendCustom(CUSTOM_VIDEO_STOP, ctx, "", roomId);
	}
}
