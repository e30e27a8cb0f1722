/*
 * Reply body carrying the room id from the chatId element.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to CancelInvitingChatRequest.
 */
public class CancelInvitingChatPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
