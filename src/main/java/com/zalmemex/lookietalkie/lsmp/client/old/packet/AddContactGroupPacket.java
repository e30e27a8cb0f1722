package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AddContactGroupRequest: the new group's id.
 */
public class AddContactGroupPacket extends BasePacket {
	private String groupId;

	public String getGroupId() {
		return groupId;
	}
}
