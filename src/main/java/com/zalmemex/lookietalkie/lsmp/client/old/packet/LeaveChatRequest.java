/*
 * Holds the room id and chat type of a leave; the constructor fixes command 53 through BasePacket
 * before either field is set.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Leaves a room (command 53).
 */
public class LeaveChatRequest extends BasePacket {
	private String chatId;
	private String chatType;

	public LeaveChatRequest() {
		super(53);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
