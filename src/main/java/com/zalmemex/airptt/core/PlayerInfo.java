package com.zalmemex.airptt.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users present on a slot's channel (id to name, from the join and leave events) and the
 * count the channel reports.
 */
public class PlayerInfo {
	private final Map<String, String> players = new LinkedHashMap<String, String>();
	private int playerCount = 0;

	public synchronized void putPlayerInifo(String userId, String userName) {
		players.put(userId, userName);
	}

	synchronized void removePlayerInfo(String userId) {
		players.remove(userId);
	}

	synchronized void setPlayerCount(int count) {
		playerCount = count;
	}

	synchronized void clear() {
		players.clear();
		playerCount = 0;
	}

	public synchronized int getPlayerCount() {
		return playerCount;
	}

	/** Users known on the channel, at least the reported count. */
	public synchronized int getTotalPlayerCount() {
		return Math.max(playerCount, players.size());
	}

	/** Names, one a line. */
	public synchronized String getPlayerNames() {
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> it = players.values().iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext())
				sb.append("\n");
		}
		return sb.toString();
	}

	/** The count shown on the main screen; empty while nobody is counted. */
	public synchronized String getDisplayPlayerCountString() {
		return playerCount > 0 ? String.valueOf(playerCount) : "";
	}
}
