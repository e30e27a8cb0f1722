package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: another user rings this one for a room.
 */
public class RingedPacket extends BasePacket {
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String fromUserId;

	public String getChatId() {
		return chatId;
	}

	public String getFromUserId() {
		return fromUserId;
	}
}
