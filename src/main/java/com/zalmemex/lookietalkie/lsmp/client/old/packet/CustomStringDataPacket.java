/*
 * Reply body of three public strings: a data type, a key and a value.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to CustomStringDataRequest.
 */
public class CustomStringDataPacket extends BasePacket {
	public String dataType;
	public String dataKey;
	public String dataValue;
}
