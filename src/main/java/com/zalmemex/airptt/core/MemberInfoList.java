package com.zalmemex.airptt.core;

import java.util.LinkedHashMap;

/**
 * The channel members that answered the last member search (sendPlayerInfo2): user id to name.
 */
public class MemberInfoList extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public synchronized void clearMemberInfo() {
		clear();
	}

	public synchronized void putMemberInfo(String userId, String userName) {
		put(userId, userName);
	}
}
