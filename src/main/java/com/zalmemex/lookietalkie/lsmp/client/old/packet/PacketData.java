package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Extra data carried after a packet's body: a type byte (99 for what the client attaches), the
 * length and the bytes. Replies and events bring back what the server put there.
 */
public class PacketData {
	private byte type;
	private int length;
	private byte[] bytes;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}
}
