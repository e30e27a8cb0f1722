/*
 * Pairs a contact group id with its new name; the constructor fixes command 19 and the setters
 * fill both fields.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Renames a contact group (command 19).
 */
public class UpdateContactGroupNameRequest extends BasePacket {
	private String groupId;
	private String groupName;

	public UpdateContactGroupNameRequest() {
		super(19);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
