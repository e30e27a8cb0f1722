package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Invites a user to a chat; an empty chatId asks the server for a new room (command 49).
 */
public class InviteChatRequest extends BasePacket {
	private String chatType;
	private String userId;
	private String chatId;
	private String audioChat;

	public InviteChatRequest() {
		super(49);
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setAudioChat(String audioChat) {
		this.audioChat = audioChat;
	}
}
