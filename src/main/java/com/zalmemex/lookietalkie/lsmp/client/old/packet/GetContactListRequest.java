package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks for the user's contacts (command 21).
 */
public class GetContactListRequest extends BasePacket {
	public GetContactListRequest() {
		super(21);
	}
}
