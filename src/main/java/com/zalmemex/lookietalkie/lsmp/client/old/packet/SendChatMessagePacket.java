/*
 * Describes the stored message: its room, the client and server message ids, the sent time and the
 * unread count.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to SendChatMessageRequest: the stored message.
 */
public class SendChatMessagePacket extends BasePacket {
	private String chatId;
	private String messageId;
	private String sentTime;
	/**
	 * Every field, even the sent time and this count, is a String, so any arithmetic needs parsing
	 * first.
	 */
	private String unreadCount;
	private String serverMessageId;

	public String getChatId() {
		return chatId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getSentTime() {
		return sentTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public String getServerMessageId() {
		return serverMessageId;
	}
}
