/*
 * Reply body carrying a room id read from the chatId element.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AcceptChatRequest.
 */
public class AcceptChatPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
