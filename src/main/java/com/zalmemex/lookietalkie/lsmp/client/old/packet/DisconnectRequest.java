package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Ends the session; the server answers and closes the connection (command 4).
 */
public class DisconnectRequest extends BasePacket {
	public DisconnectRequest() {
		super(4);
	}
}
