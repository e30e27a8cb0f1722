/*
 * Holds a contact's user id, a group id and an alias, with updateType choosing the change; the
 * constructor fixes command 23 and the setters store values without checking they fit that type.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Changes a contact's group or alias (updateType addToGroup, delFromGroup or updateAlias) (command 23).
 */
public class UpdateContactRequest extends BasePacket {
	private String userId;
	private String groupId;
	private String updateType;
	private String alias;

	public UpdateContactRequest() {
		super(23);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
