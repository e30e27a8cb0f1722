package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a member read messages of a room.
 */
public class MessageReadCompletedPacket extends BasePacket {
	private String chatId;
	private String userId;
	private String messageId;

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getMessageId() {
		return messageId;
	}
}
