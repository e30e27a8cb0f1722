package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sends a custom message of type payload to a user; the bytes travel as extra data (command -12).
 */
public class SendCustomMessageRequest extends BasePacket {
	private String userId;
	private String payload;

	public SendCustomMessageRequest() {
		super(-12);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
