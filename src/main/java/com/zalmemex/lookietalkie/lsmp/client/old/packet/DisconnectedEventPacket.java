package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: the server ends this session (reason loggedInWithOtherDevice or killSession).
 */
public class DisconnectedEventPacket extends BasePacket {
	private String reason;

	public String getReason() {
		return reason;
	}
}
