/*
 * Holds the recipient, message type, notification text and a message id for one notification; the
 * constructor fixes command 81, each setter only stores its value, and unset fields stay null.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sends a notification message to a user (command 81).
 */
public class SendNotificationMessageRequest extends BasePacket {
	private String userId;
	private String messageType;
	private String notificationMessage;
	private String messageId;

	public SendNotificationMessageRequest() {
		super(81);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
