package com.zalmemex.airptt.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

/**
 * One channel slot ("A", "B" or "C"): its server, channel list and channel, the gateway calls
 * that fill them (server search, login, OTP), its player on the channel, the talk lock, the
 * users present, and silent reconnect. Answers go to the main screen's handler as
 * 0 channel info, 4 OTP, 5 server name, 6 OTP URL and -1 failure (arg1 the request: 0 login,
 * 1 search, 3 OTP, 5 server lookup for login; arg2 the HTTP status, 0 when unreachable; obj the
 * body). Server search results go to the popup handler as 5 or -1.
 */
public class PTTContext {
	/** Host of the gateway that lists servers for the server search. */
	static final String GW_DOMAIN = "gw.airptt.example";

	public final String ctxId;
	public PTTPlayer player;
	public boolean playerIsStarted = false;
	public final PlayerInfo playerInfo = new PlayerInfo();
	public int playerTotCounting = 0;
	public int groupTotCounting = 0;

	final Context context;
	final Handler handler;
	private final Handler retryHandler;
	private final GroupChannel groupChannel;
	private final MemberInfoList memberInfoList = new MemberInfoList();
	private PTTInfo pttInfo = new PTTInfo();
	private ServerInfoPacket serverInfo = null;
	private StmChannelConfig stmConfig = null;
	private ChannelInfoPacket channelInfo = null;
	private String userName = "";
	private String profileUserName = "";
	private String chPassword = "";
	private boolean retry = false;
	private boolean stopRequested = false;

	int lockStatus = 1705;
	String lockerID = "";
	String lockerName = "";
	String lockerLocation = "";
	int lockType = -1;
	private int lastLockKeyCode = -1;

	PTTContext(Context context, String ctxId) {
		this.context = context;
		this.ctxId = ctxId;
		this.handler = new PTTContextHandler(this);
		this.retryHandler = new Handler(Looper.getMainLooper());
		this.groupChannel = new GroupChannel(this);
		this.player = new PTTPlayer(this);
	}

	/* ---------- stored state ---------- */

	private File stateFile() {
		return new File(context.getFilesDir(), "pttcontext_" + ctxId + ".dat");
	}

	void load() {
		if (!stateFile().exists())
			return;
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(stateFile()));
			Object[] state = (Object[]) ois.readObject();
			ois.close();
			serverInfo = (ServerInfoPacket) state[0];
			stmConfig = (StmChannelConfig) state[1];
			channelInfo = (ChannelInfoPacket) state[2];
			pttInfo = (PTTInfo) state[3];
			userName = (String) state[4];
			profileUserName = (String) state[5];
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "load Exception", e);
		}
	}

	private synchronized void save() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(stateFile()));
			oos.writeObject(new Object[] { serverInfo, stmConfig, channelInfo, pttInfo, userName, profileUserName });
			oos.close();
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "save Exception", e);
		}
	}

	public ServerInfoPacket getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfoPacket serverInfo) {
		this.serverInfo = serverInfo;
		save();
	}

	public StmChannelConfig getStmConfig() {
		return stmConfig;
	}

	public void setStmConfig(StmChannelConfig stmConfig) {
		this.stmConfig = stmConfig;
		save();
	}

	public ChannelInfoPacket getChannelInfo() {
		return channelInfo;
	}

	/** A new channel forgets the password typed for the previous one. */
	public void setChannelInfo(ChannelInfoPacket channelInfo) {
		if (channelInfo == null || this.channelInfo == null || !channelInfo.chUrl.equals(this.channelInfo.chUrl))
			chPassword = "";
		this.channelInfo = channelInfo;
		save();
	}

	public PTTInfo getPTTInfo() {
		return pttInfo;
	}

	public GroupChannel getGroupChannel() {
		return groupChannel;
	}

	public MemberInfoList getMemberInfoList() {
		return memberInfoList;
	}

	public void saveLastConnectedStatus(boolean connected) {
		pttInfo.lastConnectedStatus = connected;
		save();
	}

	/** The name from the login profile, else the name the user typed. */
	public String getUserName() {
		return profileUserName.length() > 0 ? profileUserName : userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
		save();
	}

	public boolean isProfileUserName() {
		return profileUserName.length() > 0;
	}

	public void setChannelPassword(String password) {
		chPassword = password;
	}

	/* ---------- channel list ---------- */

	private List channels() {
		return stmConfig == null ? new java.util.ArrayList() : stmConfig.channelInfoList;
	}

	/** Makes the channel at index of the channel list current. */
	public void setChannelInfoPacket(int index) {
		if (index >= 0 && index < channels().size())
			setChannelInfo((ChannelInfoPacket) channels().get(index));
	}

	/** Moves delta places in the channel list; false at either end. */
	public boolean setNextChannelInfoPacket(int delta) {
		if (channelInfo == null)
			return false;
		int index = findChannelIndexFromChUrl(channelInfo.chUrl) + delta;
		if (index < 0 || index >= channels().size())
			return false;
		setChannelInfo((ChannelInfoPacket) channels().get(index));
		return true;
	}

	public ChannelInfoPacket findChannelFromChNo(String chNo) {
		for (Object o : channels()) {
			if (((ChannelInfoPacket) o).chNo.equals(chNo))
				return (ChannelInfoPacket) o;
		}
		return null;
	}

	public ChannelInfoPacket findChannelFromChUrl(String chUrl) {
		int index = findChannelIndexFromChUrl(chUrl);
		return index < 0 ? null : (ChannelInfoPacket) channels().get(index);
	}

	public int findChannelIndexFromChUrl(String chUrl) {
		for (int i = 0; i < channels().size(); i++) {
			if (((ChannelInfoPacket) channels().get(i)).chUrl.equals(chUrl))
				return i;
		}
		return -1;
	}

	/* ---------- gateway ---------- */

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void post(Handler target, int what, int arg1, int arg2, Object obj) {
		if (target != null)
			target.sendMessage(Message.obtain(null, what, arg1, arg2, obj));
	}

	private void postWalkieTalkie(int what, int arg1, int arg2, Object obj) {
		post(PTTContextManager.getInstance().getWalkieTalkieHander(), what, arg1, arg2, obj);
	}

	/** Lists the servers the gateway offers (server search popup). */
	public void startServerFind() {
		if (pttInfo.fullUrl.length() == 0)
			pttInfo.fullUrl = PTTHttpClient.getURL(GW_DOMAIN, String.valueOf(wtConst.GW_HTTP_PORT));
		findServer(1, "");
	}

	public void findServerUsingName(String name) {
		if (pttInfo.fullUrl.length() == 0)
			pttInfo.fullUrl = PTTHttpClient.getURL(GW_DOMAIN, String.valueOf(wtConst.GW_HTTP_PORT));
		findServer(1, "?name=" + enc(name));
	}

	/** The server at the IP given through getPTTInfo(); requestId comes back in arg1. */
	public void findServerUsingIP(int requestId) {
		findServer(requestId, "?ip=" + enc(pttInfo.ipAddress));
	}

	/** The server of the domain given through getPTTInfo(). */
	public void findServerUsingDomain(int requestId) {
		findServer(requestId, "?domain=" + enc(pttInfo.domain));
	}

	/**
	 * Request 5 (login) takes the server found, with the login of PlayerService.request*, and
	 * asks for its channels. Other requests fill the server search list for the popup.
	 */
	private void findServer(final int requestId, final String query) {
		final String url = pttInfo.fullUrl + "/server" + query;
		new Thread(() -> {
			StringBuilder body = new StringBuilder();
			int status = PTTHttpClient.request(url, null, body);
			List servers = (status == 200) ? PTTParserManager.getInstance().parserServerInfoList(body.toString()) : null;
			if (servers != null && servers.size() == 0)
				status = 404;
			FileLogger.write("findServer", url, "" + status);
			if (requestId == 5) {
				if (status != 200) {
					postWalkieTalkie(-1, requestId, status, body.toString());
					return;
				}
				ServerInfoPacket server = (ServerInfoPacket) servers.get(0);
				server.userId = PlayerService.requestUserId;
				server.userPwd = PlayerService.requestUserPwdHashed;
				server.userIP = PlayerService.requestUserIp;
				server.userDomain = PlayerService.requestUserDomain;
				if (serverInfo != null && !server.server_url.equals(serverInfo.server_url))
					setChannelInfo(null);
				setServerInfo(server);
				postWalkieTalkie(5, 0, 0, null);
				requestChannelInfo(true);
			} else {
				Handler popup = PTTContextManager.getInstance().getPopupHandler();
				List list = PTTContextManager.getInstance().getServerInfoPacketList();
				synchronized (list) {
					list.clear();
					if (status == 200)
						list.addAll(servers);
				}
				if (status == 200)
					post(popup, 5, requestId, status, null);
				else
					post(popup, -1, requestId, status, body.toString());
			}
		}).start();
	}

	/** Logs in to the current server and takes its channel list, then joins the channel. */
	public void requestChannelInfo() {
		requestChannelInfo(true);
	}

	/**
	 * A server of AUTH_TYPE_9 without a login first asks for one (secure server popup). On
	 * success the slot keeps its channel if it is still listed, else takes the first one, and the
	 * other slots without a server of their own get the same server and list.
	 */
	void requestChannelInfo(final boolean start) {
		final ServerInfoPacket server = serverInfo;
		if (server == null)
			return;
		if (wtConst.AUTH_TYPE_9.equals(server.authType) && server.userId.length() == 0) {
			new Handler(Looper.getMainLooper()).post(() -> WalkieTalkie.popupPrivateServer(server));
			return;
		}
		final String url = pttInfo.fullUrl + "/login";
		final String form = "serverId=" + enc(server.serverId) + "&userId=" + enc(server.userId) + "&userPwd=" + enc(server.userPwd)
				+ "&phone=" + enc(PlayerService.phoneNumber) + "&carrier=" + enc(PlayerService.carrierName) + "&network=" + enc(PlayerService.networkType);
		new Thread(() -> {
			StringBuilder body = new StringBuilder();
			int status = PTTHttpClient.request(url, form, body);
			StmChannelConfig config = (status == 200) ? PTTParserManager.getInstance().parserStmChannelConfig(body.toString()) : null;
			FileLogger.write("requestChannelInfo", url, "" + status);
			if (config == null) {
				postWalkieTalkie(-1, 0, status, body.toString());
				return;
			}
			try {
				profileUserName = new org.json.JSONObject(body.toString()).optString("userName", "");
			} catch (Exception e) {
				profileUserName = "";
			}
			setStmConfig(config);
			if (PlayerService.isRequestLogin) {
				// the login asked for went through: kept for the login screen and auto-login
				PlayerService.isRequestLogin = false;
				PlayerService.saveRequestLoginInfo(context, PlayerService.requestUserId, PlayerService.requestUserPwdHashed, PlayerService.requestUserIp,
						PlayerService.requestUserPort, PlayerService.requestUserIdSaved, PlayerService.requestUserPwSaved, PlayerService.requestIsAutoLogin);
			}
			ChannelInfoPacket channel = (channelInfo == null) ? null : findChannelFromChUrl(channelInfo.chUrl);
			if (channel == null && config.channelInfoList.size() > 0)
				channel = (ChannelInfoPacket) config.channelInfoList.get(0);
			setChannelInfo(channel);
			for (PTTContext other : PTTContextManager.getInstance().getPTTContextList()) {
				if (other != this && other.getServerInfo() == null) {
					other.pttInfo.fullUrl = pttInfo.fullUrl;
					other.profileUserName = profileUserName;
					other.setServerInfo(server);
					other.setStmConfig(config);
				}
			}
			postWalkieTalkie(0, 0, 0, null);
			if (start && channel != null)
				new Handler(Looper.getMainLooper()).post(() -> startChannel());
		}).start();
	}

	/* ---------- player ---------- */

	/**
	 * Joins the current channel: a private channel first asks for its password; authType "1"
	 * fetches an OTP and "2" an OTP URL from the gateway first. A running player is stopped
	 * before the new channel starts.
	 */
	public void startChannel() {
		final ChannelInfoPacket channel = channelInfo;
		if (channel == null || serverInfo == null)
			return;
		if (channel.isPrivate && chPassword.length() == 0) {
			WalkieTalkie.popupPrivateChannel();
			return;
		}
		retry = false;
		// the running player's stop is asked for here: its 1104 schedules no rejoin
		stopRequested = playerIsStarted;
		if (WalkieTalkie.instance != null)
			WalkieTalkie.instance.showProgress();
		if (playerIsStarted || player.mediaPlayer != null)
			player.stop();
		final WalkieTalkie.PlayerInitInfo session = new WalkieTalkie.PlayerInitInfo();
		session.context = context;
		session.curServer = serverInfo;
		session.curChannel = channel;
		session.provision = (stmConfig == null) ? null : stmConfig.provisionInfoPacket;
		session.authPacket = (stmConfig == null) ? null : stmConfig.authPacket;
		session.chPassword = chPassword;
		if (!"1".equals(channel.authType) && !"2".equals(channel.authType)) {
			player.initAndStart(session);
			return;
		}
		final boolean otpUrl = "2".equals(channel.authType);
		final String url = pttInfo.fullUrl + (otpUrl ? "/otpurl" : "/otp") + "?serverId=" + enc(serverInfo.serverId)
				+ "&chId=" + enc(channel.chId) + "&token=" + enc(session.authPacket == null ? "" : session.authPacket.token);
		new Thread(() -> {
			StringBuilder body = new StringBuilder();
			int status = PTTHttpClient.request(url, null, body);
			if (status != 200 || !PTTParserManager.getInstance().parserOtp(body.toString(), channel)) {
				hideProgress();
				postWalkieTalkie(-1, 3, status, body.toString());
				return;
			}
			postWalkieTalkie(otpUrl ? 6 : 4, 0, 0, null);
			player.initAndStart(session);
		}).start();
	}

	/** Stops the player on request of the user or the app (no silent reconnect follows). */
	public void requestPlayerStop() {
		stopRequested = true;
		if (playerIsStarted || player.mediaPlayer != null)
			player.stop();
	}

	public boolean isRetry() {
		return retry;
	}

	public void retryHandlerStop() {
		retryHandler.removeCallbacksAndMessages(null);
		retry = false;
	}

	/**
	 * After a stop nobody asked for, rejoins in 3 s while silent reconnect is on. A stop that was
	 * asked for is taken once, so a later loss of the new connection rejoins again.
	 */
	void scheduleRetry() {
		boolean asked = stopRequested;
		stopRequested = false;
		if (asked || !PlayerService.isSilentReconnect || channelInfo == null)
			return;
		retry = true;
		retryHandler.postDelayed(() -> {
			if (retry)
				startChannel();
		}, 3000);
	}

	public void hideProgress() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (WalkieTalkie.instance != null)
				WalkieTalkie.instance.hideProgress();
		});
	}

	/** Sends a chat message (what 9005, Bundle message, senderId, senderName) on the channel. */
	public void sendMessagePlayerHandler(int what, Bundle bundle) {
		Message msg = Message.obtain(handler, what);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/* ---------- talk lock ---------- */

	/**
	 * 1701 lock asked, 1702 locked by another user, 1703 locked by me, 1704 unlock asked,
	 * 1705 free; 1706-1709 the same for a group call.
	 */
	public int getCurrentLockStatus() {
		return lockStatus;
	}

	public String getLockerID() {
		return lockerID;
	}

	public String getLockerName() {
		return lockerName;
	}

	/** "lat|lng" of the locker, or "". */
	public String getLockerLocation() {
		return lockerLocation;
	}

	/** 0 touch, 2 hardware key, -1 no lock asked yet. */
	public int getLockType() {
		return lockType;
	}

	public int getLastLockKeyCode() {
		return lastLockKeyCode;
	}

	/** Asks for the talk lock while the channel is free (or held by another user, for a leader's emergency lock). */
	public void sendChannelLock(int type, int keyCode) {
		boolean group = groupChannel.isGroupChannelConnected();
		if (!playerIsStarted || (lockStatus != 1705 && lockStatus != (group ? 1707 : 1702)))
			return;
		lockType = type;
		lastLockKeyCode = keyCode;
		lockStatus = group ? 1706 : 1701;
		if (WalkieTalkie.instance != null)
			WalkieTalkie.instance.requestLockReadyUI();
		player.requestChannelLock(PlayerService.lastLocation == null || !isLocationUpdatedChannel() ? ""
				: PlayerService.lastLocation.getLatitude() + "|" + PlayerService.lastLocation.getLongitude());
	}

	/** Gives the lock back (or withdraws the request). */
	public void sendChannelUnLock(int type, int keyCode) {
		if (!playerIsStarted || (lockStatus != 1701 && lockStatus != 1703 && lockStatus != 1706 && lockStatus != 1708))
			return;
		lockStatus = (lockStatus == 1706 || lockStatus == 1708) ? 1709 : 1704;
		playerCaptureAudioEnable(false);
		player.requestChannelUnlock();
	}

	/** Toggle button: unlocks a held or asked lock, else asks for it. */
	public void sendChannelLockOrUnlock(int type, int keyCode) {
		if (lockStatus == 1701 || lockStatus == 1703 || lockStatus == 1706 || lockStatus == 1708)
			sendChannelUnLock(type, keyCode);
		else
			sendChannelLock(type, keyCode);
	}

	/** The microphone is sent only while this is on (switched on when the lock beep ends). */
	public void playerCaptureAudioEnable(boolean enable) {
		player.captureAudioEnable(enable);
	}

	/* ---------- what the server offers ---------- */

	/** The server offers group calls (provisioning GroupCall "true"). */
	public boolean isEnableGroupCall() {
		return stmConfig != null && Boolean.valueOf(stmConfig.provisionInfoPacket.GroupCall);
	}

	public boolean isLocationUpdatedChannel() {
		return stmConfig != null && !"disable".equalsIgnoreCase(stmConfig.provisionInfoPacket.GPS)
				&& Boolean.valueOf(stmConfig.provisionInfoPacket.LocationUpdate);
	}

	public boolean isCallFunctionSupproted() {
		return false;
	}

	public boolean isCallFunctionLocked() {
		return false;
	}

	@Override
	public String toString() {
		return "PTTContext[" + ctxId + " started=" + playerIsStarted + " lock=" + lockStatus + "]";
	}
}
