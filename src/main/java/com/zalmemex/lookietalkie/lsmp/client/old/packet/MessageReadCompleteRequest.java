package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Tells the room that messages up to messageId were read (command 34).
 */
public class MessageReadCompleteRequest extends BasePacket {
	private String roomId;
	private String messageId;

	public MessageReadCompleteRequest() {
		super(34);
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
