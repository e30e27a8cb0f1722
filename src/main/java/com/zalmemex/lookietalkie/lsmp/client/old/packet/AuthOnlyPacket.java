/*
 * Reply body with the authenticated user's id and the auth key the server returned.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AuthOnlyRequest.
 */
public class AuthOnlyPacket extends BasePacket {
	private String userId;
	private String authKey;

	public String getUserId() {
		return userId;
	}

	public String getAuthKey() {
		return authKey;
	}
}
