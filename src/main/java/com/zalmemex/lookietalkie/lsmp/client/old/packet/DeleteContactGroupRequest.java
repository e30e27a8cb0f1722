/*
 * Request body holding only the id of the contact group to delete.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Deletes a contact group (command 20).
 */
public class DeleteContactGroupRequest extends BasePacket {
	private String groupId;

	/**
	 * The int code is narrowed to the single header byte.
	 */
	public DeleteContactGroupRequest() {
		super(20);
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
