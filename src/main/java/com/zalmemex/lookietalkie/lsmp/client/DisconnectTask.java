package com.zalmemex.lookietalkie.lsmp.client;

import com.zalmemex.lookietalkie.lsmp.client.old.ServerConnection;

/**
 * Closes the connection after a disconnect request: it gives the server up to 3 s to answer and
 * close its side, then closes this side.
 */
final class DisconnectTask implements Runnable {
	private final LSMPClient client;

	DisconnectTask(LSMPClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		ServerConnection session = client.session;
		try {
			for (int i = 0; i < 30 && session.getConnectionState() != 0; i++) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		session.handleDisconnect();
	}
}
