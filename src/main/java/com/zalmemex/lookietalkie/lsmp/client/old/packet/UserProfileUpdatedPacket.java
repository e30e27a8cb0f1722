package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a user updated the profile.
 */
public class UserProfileUpdatedPacket extends BasePacket {
	private String userId;

	public String getUserId() {
		return userId;
	}
}
