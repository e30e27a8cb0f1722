/*
 * Request body with the room id and a second id, onChatId, each sent as its own element.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Enters a room (command 65).
 */
public class EnterChatRoomRequest extends BasePacket {
	private String chatId;
	private String onChatId;

	public EnterChatRoomRequest() {
		super(65);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setOnChatId(String onChatId) {
		this.onChatId = onChatId;
	}
}
