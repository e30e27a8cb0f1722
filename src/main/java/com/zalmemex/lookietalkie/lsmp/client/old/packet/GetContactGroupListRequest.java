package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks for the user's contact groups (command 17).
 */
public class GetContactGroupListRequest extends BasePacket {
	public GetContactGroupListRequest() {
		super(17);
	}
}
