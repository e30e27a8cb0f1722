package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks for a user's profile (command 70).
 */
public class GetUserProfileRequest extends BasePacket {
	private String userId;

	public GetUserProfileRequest() {
		super(70);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
