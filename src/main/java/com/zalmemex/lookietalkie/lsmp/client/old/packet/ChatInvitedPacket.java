/*
 * Event body naming the room, its chat type and the inviter, plus three public additional-info
 * strings.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: this user is invited to a room.
 */
public class ChatInvitedPacket extends BasePacket {
	/**
	 * These are public String fields, so they are read from the body like the private ones.
	 */
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String chatType;
	private String inviterId;

	public String getChatId() {
		return chatId;
	}

	public String getChatType() {
		return chatType;
	}

	public String getInviterId() {
		return inviterId;
	}
}
