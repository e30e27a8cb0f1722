package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks for the members of a room (command 52).
 */
public class GetChatMemberListRequest extends BasePacket {
	private String chatId;
	private String chatType;

	public GetChatMemberListRequest() {
		super(52);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
