/*
 * Request body naming the room by id and type.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Withdraws the invitations of a room (command 54).
 */
public class CancelInvitingChatRequest extends BasePacket {
	private String chatId;
	/**
	 * chatType is sent as a plain string, and nothing here checks its value.
	 */
	private String chatType;

	public CancelInvitingChatRequest() {
		super(54);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
