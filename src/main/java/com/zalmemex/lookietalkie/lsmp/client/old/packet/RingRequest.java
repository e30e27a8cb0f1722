/*
 * Holds who to ring and which room and chat type the ring is for; the constructor fixes command 56
 * and each setter only stores its value.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Rings a user for a room (command 56).
 */
public class RingRequest extends BasePacket {
	private String userId;
	private String chatId;
	private String chatType;

	public RingRequest() {
		super(56);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
