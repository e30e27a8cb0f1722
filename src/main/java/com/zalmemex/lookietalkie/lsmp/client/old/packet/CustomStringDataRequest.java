package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Sends three free reference strings to the server (command 98).
 */
public class CustomStringDataRequest extends BasePacket {
	public String referenceField1;
	public String referenceField2;
	public String referenceField3;

	public CustomStringDataRequest() {
		super(98);
	}
}
