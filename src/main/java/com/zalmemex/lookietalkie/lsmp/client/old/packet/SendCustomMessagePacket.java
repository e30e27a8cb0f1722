/*
 * Holds the message id returned in reply to a custom message.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to SendCustomMessageRequest.
 */
public class SendCustomMessagePacket extends BasePacket {
	private String messageId;

	public String getMessageId() {
		return messageId;
	}
}
