/*
 * Holds the id of the room named in the rejection reply.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to RejectChatRequest.
 */
public class RejectChatPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
