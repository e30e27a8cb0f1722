package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a room was removed.
 */
public class ChatRemovedPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
