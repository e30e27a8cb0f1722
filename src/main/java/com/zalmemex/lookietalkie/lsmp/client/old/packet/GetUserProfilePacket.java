/*
 * Holds a profile string that callers read through its one getter.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to GetUserProfileRequest.
 */
public class GetUserProfilePacket extends BasePacket {
	private String profile;

	public String getProfile() {
		return profile;
	}
}
