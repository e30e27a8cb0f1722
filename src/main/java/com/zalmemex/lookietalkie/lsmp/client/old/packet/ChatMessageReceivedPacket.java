/*
 * Event body describing one message: its room, sender, media type, id, text, send time, unread
 * count and file info, plus three public extra strings.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a chat message arrived in a room.
 */
public class ChatMessageReceivedPacket extends BasePacket {
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String fromUserId;
	private String mediaType;
	private String messageId;
	private String message;
	/**
	 * The send time and unread count arrive as strings and are not converted here.
	 */
	private String sentTime;
	private String unreadCount;
	/**
	 * fileInfo passes through as the raw text of its element.
	 */
	private String fileInfo;

	public String getChatId() {
		return chatId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessage() {
		return message;
	}

	public String getSentTime() {
		return sentTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public String getFileInfo() {
		return fileInfo;
	}
}
