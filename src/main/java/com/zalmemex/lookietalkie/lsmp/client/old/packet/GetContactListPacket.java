package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to GetContactListRequest: the contacts as the server writes them.
 */
public class GetContactListPacket extends BasePacket {
	public String contactList;
	private String groupId;

	public String getGroupId() {
		return groupId;
	}
}
