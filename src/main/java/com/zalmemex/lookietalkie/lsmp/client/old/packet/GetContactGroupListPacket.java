package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to GetContactGroupListRequest: the groups as the server writes them.
 */
public class GetContactGroupListPacket extends BasePacket {
	public String groupList;
}
