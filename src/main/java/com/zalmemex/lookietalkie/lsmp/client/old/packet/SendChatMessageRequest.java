/*
 * Collects what a chat message carries (room and chat type, the text, ttsText, optional alert,
 * link and reference fields) and stores each value as given; nothing checks that the room or text
 * is set.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sends a chat message to a room (command 55).
 */
public class SendChatMessageRequest extends BasePacket {
	private String chatId;
	private String chatType;
	private String chatMessage;
	private String ttsText;
	private String alertType;
	private String alertMessage;
	private String linkMessage;
	private String referenceData;

	/**
	 * The command code is fixed here, so only the body fields vary between messages.
	 */
	public SendChatMessageRequest() {
		super(55);
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public void setTtsText(String ttsText) {
		this.ttsText = ttsText;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public void setLinkMessage(String linkMessage) {
		this.linkMessage = linkMessage;
	}

	public void setReferenceData(String referenceData) {
		this.referenceData = referenceData;
	}
}
