package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a custom message of type message from another user.
 */
public class EventCustomMessagePacket extends BasePacket {
	private String fromUserId;
	private String message;

	public String getFromUserId() {
		return fromUserId;
	}

	public String getMessage() {
		return message;
	}
}
