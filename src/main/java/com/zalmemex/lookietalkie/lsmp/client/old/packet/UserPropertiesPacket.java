/*
 * Holds the properties string returned in reply to a user-properties command.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to UserPropertiesRequest.
 */
public class UserPropertiesPacket extends BasePacket {
	private String properties;

	public String getProperties() {
		return properties;
	}
}
