/*
 * Holds the message id returned in the reply to a sent notification message.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to SendNotificationMessageRequest.
 */
public class SendNotificationMessagePacket extends BasePacket {
	private String messageId;

	public String getMessageId() {
		return messageId;
	}
}
