/*
 * Request body holding only the name of the contact group to create.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Adds a contact group (command 18).
 */
public class AddContactGroupRequest extends BasePacket {
	/**
	 * Written as the groupName element, so renaming the field changes the wire name.
	 */
	private String groupName;

	public AddContactGroupRequest() {
		super(18);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
