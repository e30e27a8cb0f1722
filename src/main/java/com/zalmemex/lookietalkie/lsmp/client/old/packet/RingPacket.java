/*
 * Holds the room id carried by the reply to a ring.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to RingRequest.
 */
public class RingPacket extends BasePacket {
	private String chatId;

	public String getChatId() {
		return chatId;
	}
}
