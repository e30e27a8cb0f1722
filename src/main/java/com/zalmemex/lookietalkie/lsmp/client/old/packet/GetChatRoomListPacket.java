package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to GetChatRoomListRequest: the rooms as the server writes them.
 */
public class GetChatRoomListPacket extends BasePacket {
	public String chatRoomList;
}
