package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Rejects a chat invitation (reason denied, onChat or inviting) (command 50).
 */
public class RejectChatRequest extends BasePacket {
	private String chatId;
	private String reason;
	private String chatType;

	public RejectChatRequest() {
		super(50);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}
}
