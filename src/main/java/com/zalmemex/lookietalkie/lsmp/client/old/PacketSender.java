package com.zalmemex.lookietalkie.lsmp.client.old;

import com.zalmemex.lookietalkie.lsmp.client.old.packet.BasePacket;

/**
 * Sends one packet on its own thread (started by ServerConnection.sendPacketAsync).
 */
public final class PacketSender implements Runnable {
	private final ServerConnection connection;
	private final BasePacket packet;

	public PacketSender(ServerConnection conn, BasePacket packet) {
		this.connection = conn;
		this.packet = packet;
	}

	@Override
	public final void run() {
		connection.sendPacketNow(packet);
	}
}
