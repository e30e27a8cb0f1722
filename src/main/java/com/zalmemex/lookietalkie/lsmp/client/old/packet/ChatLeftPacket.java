/*
 * Event body naming the room, the leaving user and a reason, plus three public additional-info
 * strings.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a member left a room.
 */
public class ChatLeftPacket extends BasePacket {
	/**
	 * These are public fields without getters, filled from the body like the private ones.
	 */
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String userId;
	private String reason;

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getReason() {
		return reason;
	}
}
