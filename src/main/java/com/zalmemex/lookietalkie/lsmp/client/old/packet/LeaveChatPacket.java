/*
 * Holds the id of the room named in the reply to a leave.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to LeaveChatRequest.
 */
public class LeaveChatPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
