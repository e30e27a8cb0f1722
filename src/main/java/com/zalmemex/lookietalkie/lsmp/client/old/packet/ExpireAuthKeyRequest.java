package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Asks the server to expire the current auth key (command 3).
 */
public class ExpireAuthKeyRequest extends BasePacket {
	public ExpireAuthKeyRequest() {
		super(3);
	}
}
