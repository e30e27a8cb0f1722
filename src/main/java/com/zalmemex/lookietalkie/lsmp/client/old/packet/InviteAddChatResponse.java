package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Invites one more user into a room (a request despite its name) (command 64).
 */
public class InviteAddChatResponse extends BasePacket {
	private String userId;
	private String chatType;
	private String chatId;

	public InviteAddChatResponse() {
		super(64);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
}
