/*
 * Reply body carrying the entered room's id.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to EnterChatRoomRequest.
 */
public class EnterChatRoomPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
