package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to GetChatMemberListRequest: the members as the server writes them.
 */
public class GetChatMemberListPacket extends BasePacket {
	public String memberList;
}
