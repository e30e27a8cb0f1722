/*
 * Request body naming the user to add as a contact, with an alias and a group id, each sent as its
 * own element.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Adds a contact (command 22).
 */
public class AddContactRequest extends BasePacket {
	private String userId;
	private String alias;
	private String groupId;

	/**
	 * Command 22 is fixed here, so callers only fill the fields.
	 */
	public AddContactRequest() {
		super(22);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
