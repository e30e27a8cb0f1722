package com.zalmemex.airptt.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalmemex.tblock.android.util.Logger;

/**
 * A slot's group call: its session, name and the user it was made with. The player's group
 * events (12000-12007) arrive on getHandler(), the audio of a group lock (901) on
 * getLockHandler().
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

	/** Leaves the group call and tells the main screen. */
	public void bye() {
		if (context.player != null)
			context.player.groupSessionId = 0;
		clearGroupSessionID();
		clearGroupChannelUserID();
		PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(null, 12002));
	}

	public Handler getHandler() {
		return handler;
	}

	public Handler getLockHandler() {
		return lockHandler;
	}

	/** The player's group events: an invite or a created group connects, a bye ends it. */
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
			switch (msg.what) {
			case 12000:
				if (msg.getData().getInt("GroupSessionID") != 0)
					group.groupSessionID = msg.getData().getInt("GroupSessionID");
				group.connecting = false;
				break;
			case 12004:
				group.groupChannelUserID = msg.getData().getString("CallerID");
				group.groupChannelName = group.groupChannelUserID;
				group.groupSessionID = msg.getData().getInt("GroupSessionID");
				break;
			case 12002:
				group.clearGroupSessionID();
				group.clearGroupChannelUserID();
				PTTContextManager.getInstance().sendWalkieTalkieMessage(Message.obtain(msg));
				break;
			default:
				break;
			}
		}
	}
}
