/*
 * Pairs a user id with that user's presence value, both read through getters.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a user's presence changed.
 */
public class PresencePacket extends BasePacket {
	private String userId;
	private String presence;

	public String getUserId() {
		return userId;
	}

	public String getPresence() {
		return presence;
	}
}
