package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Accepts a chat invitation, or joins a room by its id (command 51).
 */
public class AcceptChatRequest extends BasePacket {
	private String chatId;
	private String chatType;

	public AcceptChatRequest() {
		super(51);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
