package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmemex.airptt.audio.PTTBeepManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.controller.Controller;
import com.zalmemex.tblock.poa.core.controller.PlayerController;

/**
 * A slot's group call with one member of its channel: its session, name and the user it was
 * made with. invite() creates the group and invites the member; an invitation is accepted when
 * group PTT is on in the settings (PlayerService.isGroupAutoEnable). The player's group events
 * (12000-12007) arrive on getHandler(), the audio of a group lock (901) on getLockHandler().
 */
public class GroupChannel {
	final PTTContext context;
	private int groupSessionID = 0;
	private String groupChannelUserID = "";
	private String groupChannelName = "";
	private boolean connecting = false;
	private final Handler handler;
	private final Handler lockHandler;

	GroupChannel(PTTContext context) {
		this.context = context;
		this.handler = new GroupChannelHandler(this);
		this.lockHandler = context.handler;
	}

	int getGroupSessionID() {
		return groupSessionID;
	}

	public boolean isGroupChannelConnected() {
		return groupSessionID != 0;
	}

	public boolean getGroupChannelConnecting() {
		return connecting;
	}

	public String getGroupChannelName() {
		return groupChannelName;
	}

	public String getGroupChannelUserID() {
		return groupChannelUserID;
	}

	public void clearGroupSessionID() {
		groupSessionID = 0;
		connecting = false;
	}

	public void clearGroupChannelUserID() {
		groupChannelUserID = "";
		groupChannelName = "";
	}

	/** Calls userId of the channel (user search): the group is created, then the member invited (12000). */
	public void invite(String userId, String userName) {
		PlayerController engine = context.player.getController();
		if (engine == null || engine.getState() != Controller.STATE_STARTED || isGroupChannelConnected() || connecting)
			return;
		groupChannelUserID = userId;
		groupChannelName = userName;
		connecting = true;
		engine.requestCreateGroup();
	}

	/** Leaves the group call (withdrawing an unanswered invitation) and tells the main screen. */
	public void bye() {
		PlayerController engine = context.player.getController();
		if (engine != null && groupSessionID != 0) {
			if (connecting)
				engine.requestCancelGroup(groupChannelUserID, groupSessionID);
			engine.requestByeGroup(groupSessionID);
		}
		if (context.player != null)
			context.player.groupSessionId = 0;
		end();
	}

	/** The call is over: a group lock still held or shown ends with it. */
	private void end() {
		if (context.lockStatus >= 1706)
			context.handler.sendEmptyMessage(1128);
		clearGroupSessionID();
		clearGroupChannelUserID();
		PTTContextHandler.beep(PTTBeepManager.BEEP_TYPE.group_end_song);
		PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(null, 12002));
	}

	private void refresh() {
		PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(null, 13001));
	}

	public Handler getHandler() {
		return handler;
	}

	public Handler getLockHandler() {
		return lockHandler;
	}

	/**
	 * The player's group events: the created group invites the member, who joins (12007) before
	 * its answer (12006) comes back; an invitation is answered; a member's bye ends the call.
	 */
	static class GroupChannelHandler extends Handler {
		final GroupChannel group;

		GroupChannelHandler(GroupChannel group) {
			super(Looper.getMainLooper());
			this.group = group;
		}

		@Override
		public void handleMessage(Message msg) {
			if (Logger.isDebugEnabled())
				Logger.debug(GroupChannel.class.getSimpleName(), "handleMessage what=" + msg.what);
			Bundle data = msg.getData();
			PlayerController engine = group.context.player.getController();
			switch (msg.what) {
			case 12000:
				if (data.getInt("ResponseCode") != 200 || engine == null) {
					group.connecting = false;
					group.clearGroupChannelUserID();
					break;
				}
				group.groupSessionID = data.getInt("GroupSessionID");
				engine.requestInviteGroup(group.groupChannelUserID, group.groupSessionID);
				group.refresh();
				break;
			case 12001:
				// the member is not on the channel
				if (data.getInt("ResponseCode") != 200 && data.getInt("groupID") == group.groupSessionID)
					group.bye();
				break;
			case 12004:
				String caller = data.getString("CallerID");
				int groupId = data.getInt("GroupSessionID");
				if (engine == null)
					break;
				if (!PlayerService.isGroupAutoEnable || data.getBoolean("IsStopping") || group.isGroupChannelConnected() || group.connecting) {
					engine.responseInviteGroup(caller, groupId, 603, "decline");
					break;
				}
				group.groupChannelUserID = caller;
				group.groupChannelName = group.groupChannelUserID;
				group.groupSessionID = groupId;
				engine.responseInviteGroup(caller, groupId, 200, "");
				PTTContextHandler.beep(PTTBeepManager.BEEP_TYPE.group_start_song);
				group.refresh();
				break;
			case 12007:
				// NotifiedCode 1: the member called has joined
				if (data.getInt("NotifiedCode") == 1 && group.groupChannelUserID.equals(data.getString("UserID")) && group.connecting) {
					group.connecting = false;
					PTTContextHandler.beep(PTTBeepManager.BEEP_TYPE.group_start_song);
					group.refresh();
				}
				break;
			case 12006:
				// answered without joining: declined
				if (group.connecting && group.isGroupChannelConnected())
					group.bye();
				break;
			case 12002:
				// a member left: the call is over for this one too (its own bye comes back as well)
				if (data.getInt("GourpID") != group.groupSessionID || !group.isGroupChannelConnected())
					break;
				if (engine != null)
					engine.requestByeGroup(group.groupSessionID);
				group.end();
				break;
			default:
				break;
			}
		}
	}
}
