package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to InviteChatRequest: the room and its chat type.
 */
public class InviteChatPacket extends BasePacket {
	private String chatId;
	private String chatType;

	public String getChatId() {
		return chatId;
	}

	public String getChatType() {
		return chatType;
	}
}
