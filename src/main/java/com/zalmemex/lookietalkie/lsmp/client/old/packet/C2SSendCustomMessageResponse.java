package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sends a custom message to the server itself (a request despite its name) (command -14).
 */
public class C2SSendCustomMessageResponse extends BasePacket {
	private String userId;
	private String payload;

	public C2SSendCustomMessageResponse() {
		super(-14);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
