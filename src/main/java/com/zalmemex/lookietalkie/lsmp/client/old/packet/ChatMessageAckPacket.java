package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a sent chat message was acknowledged by a member.
 */
public class ChatMessageAckPacket extends BasePacket {
	private String chatId;
	private String messageId;

	public String getChatId() {
		return chatId;
	}

	public String getMessageId() {
		return messageId;
	}
}
