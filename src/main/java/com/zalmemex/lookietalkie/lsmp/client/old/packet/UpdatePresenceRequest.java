/*
 * Carries a single presence string; the constructor fixes the command code through BasePacket.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sets the user's presence (command -95).
 */
public class UpdatePresenceRequest extends BasePacket {
	private String presence;

	public UpdatePresenceRequest() {
		super(-95);
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}
}
