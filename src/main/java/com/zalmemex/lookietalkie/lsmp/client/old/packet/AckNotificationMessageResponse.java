package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Acknowledges a notification message (a request despite its name) (command 82).
 */
public class AckNotificationMessageResponse extends BasePacket {
	private String messageId;

	public AckNotificationMessageResponse() {
		super(82);
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
