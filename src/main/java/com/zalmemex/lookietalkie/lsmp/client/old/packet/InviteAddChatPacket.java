/*
 * Holds the room id returned in the reply to an invite.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to InviteAddChatResponse.
 */
public class InviteAddChatPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
