package com.zalmemex.airptt.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.audio.PTTBeepManager;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Holds the three channel slots A, B and C (one PTTContext each), which one is current, the
 * handlers of the main screen and of the open popup, the server search results, and the calls
 * that act on every slot. Each slot keeps its server, channel list and channel in a file, so a
 * restart (auto-login) finds them again.
 */
public class PTTContextManager {
	private static PTTContextManager instance = null;

	private final Map<String, PTTContext> contexts = new LinkedHashMap<String, PTTContext>();
	private PTTContext currentContext = null;
	private Handler walkieTalkieHandler = null;
	private Handler popupHandler = null;
	private final List serverInfoPacketList = new ArrayList();
	Context context = null;

	public static synchronized PTTContextManager getInstance() {
		if (instance == null)
			instance = new PTTContextManager();
		return instance;
	}

	/**
	 * Builds slots A, B and C once per application, each restored from its file, and makes A
	 * current.
	 */
	public synchronized void create(Context context) {
		if (this.context == context.getApplicationContext())
			return;
		this.context = context.getApplicationContext();
		contexts.clear();
		for (String id : new String[] { "A", "B", "C" }) {
			PTTContext ctx = new PTTContext(this.context, id);
			ctx.load();
			contexts.put(id, ctx);
		}
		currentContext = contexts.get("A");
		PTTBeepManager.getInstance().create(this.context);
	}

	public void setWalkieTalkieHander(Handler handler) {
		walkieTalkieHandler = handler;
	}

	public Handler getWalkieTalkieHander() {
		return walkieTalkieHandler;
	}

	public void setPopupHandler(Handler handler) {
		popupHandler = handler;
	}

	public Handler getPopupHandler() {
		return popupHandler;
	}

	/** Hands a copy of the message to the popup handler, if a popup is open. */
	public void sendPoupHanderMessage(Message msg) {
		Handler handler = popupHandler;
		if (handler != null)
			handler.sendMessage(Message.obtain(msg));
	}

	public PTTContext getCurrentPTTContext() {
		return currentContext;
	}

	/** With all-play off only the current slot is heard. */
	public void setCurrentPTTContext(String ctxId) {
		if (contexts.containsKey(ctxId))
			currentContext = contexts.get(ctxId);
		PTTAudioManager.getInstance().setChannelModeChange(!PlayerService.isALLPlay);
	}

	public PTTContext getPTTContext(String ctxId) {
		return contexts.get(ctxId);
	}

	/** Makes the next slot (A, B, C, A, ...) current and returns it. */
	public PTTContext nextPTTContext() {
		List<PTTContext> list = new ArrayList<PTTContext>(contexts.values());
		setCurrentPTTContext(list.get((list.indexOf(currentContext) + 1) % list.size()).ctxId);
		return currentContext;
	}

	public Collection<PTTContext> getPTTContextList() {
		return contexts.values();
	}

	public ServerInfoPacket getServerInfoPacket() {
		return currentContext == null ? null : currentContext.getServerInfo();
	}

	public StmChannelConfig getStmChannelConfig() {
		return currentContext == null ? null : currentContext.getStmConfig();
	}

	public ChannelInfoPacket getChannelConfig() {
		return currentContext == null ? null : currentContext.getChannelInfo();
	}

	/** The servers found by the last server search. */
	public List getServerInfoPacketList() {
		return serverInfoPacketList;
	}

	/** The current slot's channels that no other slot has open. */
	public List getNotConnectedChannelList() {
		List list = new ArrayList();
		if (getStmChannelConfig() == null)
			return list;
		for (Object o : getStmChannelConfig().channelInfoList) {
			ChannelInfoPacket ch = (ChannelInfoPacket) o;
			boolean open = false;
			for (PTTContext ctx : contexts.values()) {
				if (ctx != currentContext && ctx.playerIsStarted && ctx.getChannelInfo() != null
						&& ch.chUrl.equals(ctx.getChannelInfo().chUrl))
					open = true;
			}
			if (!open)
				list.add(ch);
		}
		return list;
	}

	/**
	 * Auto-login: every slot with a stored server asks for its channel list again, and joins its
	 * channel if it was connected when the app last stopped.
	 */
	public void firstRequestChannelInfoAll() {
		for (PTTContext ctx : contexts.values()) {
			if (ctx.getServerInfo() != null && ctx.getServerInfo().server_url != null && ctx.getServerInfo().server_url.length() > 0)
				ctx.requestChannelInfo(ctx.getPTTInfo().lastConnectedStatus);
		}
	}

	public boolean isPlayerStarted() {
		for (PTTContext ctx : contexts.values()) {
			if (ctx.playerIsStarted)
				return true;
		}
		return false;
	}

	public void requestPlayerStopAll() {
		for (PTTContext ctx : contexts.values()) {
			ctx.retryHandlerStop();
			ctx.requestPlayerStop();
		}
	}

	public void setServerInfoAll(ServerInfoPacket serverInfo) {
		for (PTTContext ctx : contexts.values())
			ctx.setServerInfo(serverInfo);
	}

	/** Sets (and so stores) the channel list and provisioning of every slot. */
	public void setStmConfigInfoAll(StmChannelConfig config) {
		for (PTTContext ctx : contexts.values())
			ctx.setStmConfig(config);
	}

	public void setChannelInfoAll(ChannelInfoPacket channelInfo) {
		for (PTTContext ctx : contexts.values())
			ctx.setChannelInfo(channelInfo);
	}

	public void clearPTTContextInfoAll() {
		for (PTTContext ctx : contexts.values()) {
			ctx.setServerInfo(null);
			ctx.setStmConfig(null);
			ctx.setChannelInfo(null);
		}
	}

	public void saveLastConnectedStatusAll() {
		for (PTTContext ctx : contexts.values())
			ctx.saveLastConnectedStatus(ctx.playerIsStarted);
	}

	/** The new name is told to each slot's channel (player info). */
	public void setUserNameAll(String userName) {
		for (PTTContext ctx : contexts.values()) {
			ctx.setUserName(userName);
			ctx.player.sendPlayerInfo2(ctx);
		}
	}

	/** The players play on the voice-call stream, which PTTAudioManager routes; they need no change. */
	public void setPlayerSpeakerPhoneAll(boolean on) {
		if (Logger.isDebugEnabled())
			Logger.debug(getClass().getSimpleName(), "setPlayerSpeakerPhoneAll " + on);
	}

	public void setPlayerControllerMuteAll(boolean mute) {
		for (PTTContext ctx : contexts.values()) {
			if (ctx.player != null)
				ctx.player.setMute(mute);
		}
	}

	/** Mutes every slot but the current one (all-play off), or unmutes them. */
	public void setPlayerControllerMuteChannel(boolean mute) {
		for (PTTContext ctx : contexts.values()) {
			if (ctx.player != null)
				ctx.player.setMute(ctx != currentContext && mute);
		}
	}

	/** Posts what, args and obj to the main screen's handler, if there is one. */
	void sendWalkieTalkieMessage(Message msg) {
		Handler handler = walkieTalkieHandler;
		if (Logger.isDebugEnabled())
			Logger.debug(getClass().getSimpleName(), "sendWalkieTalkieMessage what=" + msg.what + " handler=" + handler);
		if (handler != null)
			handler.sendMessage(msg);
	}
}
