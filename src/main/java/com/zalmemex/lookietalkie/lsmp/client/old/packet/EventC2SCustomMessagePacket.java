/*
 * Event body with the sender id, a message type and the message text, all kept as the strings
 * received, with getters only.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a custom message from the server.
 */
public class EventC2SCustomMessagePacket extends BasePacket {
	private String fromId;
	private String messageType;
	private String message;

	public String getFromId() {
		return fromId;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getMessage() {
		return message;
	}
}
