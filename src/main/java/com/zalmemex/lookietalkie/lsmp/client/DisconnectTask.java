package com.zalmemex.lookietalkie.lsmp.client;

import com.zalmemex.lookietalkie.lsmp.client.old.ServerConnection;

/**
 * Closes the session after a disconnect request: it gives the server up to 3 s to answer and
 * close its side, then closes this side. A session opened meanwhile is left alone.
 */
final class DisconnectTask implements Runnable {
	private final LSMPClient client;

	DisconnectTask(LSMPClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		ServerConnection session = client.session;
		String sessionId = session.getSessionId();
		try {
			for (int i = 0; i < 30 && sessionId != null && sessionId.equals(session.getSessionId()); i++) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		if (sessionId != null && sessionId.equals(session.getSessionId())) {
			session.handleDisconnect();
		}
	}
}
