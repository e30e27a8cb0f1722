package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to SearchUserRequest: the users found.
 */
public class SearchUserListPacket extends BasePacket {
	public String userList;
}
