package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Acknowledges a received chat message (a request despite its name) (command 33).
 */
public class AckChatMessageReceivedResponse extends BasePacket {
	private String roomId;
	private String messageId;

	public AckChatMessageReceivedResponse() {
		super(33);
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
