/*
 * Event body naming the room, its chat type and a user id, plus three public additional-info
 * strings.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: the inviter withdrew an invitation.
 */
public class ChatInviteCancelledPacket extends BasePacket {
	/**
	 * These are public String fields, so they are read from the body like the private ones.
	 */
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String userId;
	private String chatType;

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getChatType() {
		return chatType;
	}
}
