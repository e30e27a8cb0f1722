package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks for the user's rooms (command 97).
 */
public class GetChatRoomListRequest extends BasePacket {
	public GetChatRoomListRequest() {
		super(97);
	}
}
