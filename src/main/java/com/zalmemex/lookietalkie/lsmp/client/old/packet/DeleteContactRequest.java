/*
 * Request body holding only the id of the user to remove from contacts.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Deletes a contact (command 24).
 */
public class DeleteContactRequest extends BasePacket {
	private String userId;

	public DeleteContactRequest() {
		super(24);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
