package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Replaces the user's own profile (command 71).
 */
public class UpdateUserProfileRequest extends BasePacket {
	private String profile;

	public UpdateUserProfileRequest() {
		super(71);
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}
}
