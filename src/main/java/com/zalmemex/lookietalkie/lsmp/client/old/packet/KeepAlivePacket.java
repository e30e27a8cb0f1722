package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Keep-alive, both ways: the client sends it (command 0xF1) with data held back for it, such as a
 * geo location, and the server answers it with the same command or starts one itself (0x73).
 */
public class KeepAlivePacket extends BasePacket {
	private String pendingData;

	public KeepAlivePacket() {
		super(-15);
	}

	public void setPendingData(String pendingData) {
		this.pendingData = pendingData;
	}
}
