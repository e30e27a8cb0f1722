/*
 * Runs as a connection's keep-alive thread and wakes every 3 seconds: it stops once the connection
 * state is 0, sends a keep-alive when the interval has passed, and on a missed reply closes the
 * socket and posts message 900101.
 */
package com.zalmemex.lookietalkie.lsmp.client.old;

import com.zalmemex.lookietalkie.lsmp.client.ClientMessageDispatcher;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

/**
 * 서버 접속을 검증하기 위해 keep-alive 패킷을 주기적으로 전송하는 thread
 */
public final class KeepAliveSender implements Runnable {
	private ServerConnection connection = null;
	private long lastKeepAliveSentTime = 0;

	public KeepAliveSender(ServerConnection conn) {
		connection = conn;
		lastKeepAliveSentTime = 0;
	}

	@Override
	public final void run() {
		DebugLogger.debug(getClass().getSimpleName(), "create KeepAliveSender Thread");

		try {
			// infinite loop
			while (true) {
				// check thread interrupt
				if (Thread.interrupted()) {
					break;
				}

				long currTime = System.currentTimeMillis();

				if (DebugLogger.isDebugEnabled()) {
					DebugLogger.debug(getClass().getSimpleName(), "keepAlive run....currTime=" + currTime + ", sendKeepAliveTime=" + lastKeepAliveSentTime + ", responseKeepAliveTime=" + connection.responseKeepAliveTime);
				}

				// stop when the connection is closed
				if (0 == connection.getConnectionState()) {
					break;

				} else if (currTime - lastKeepAliveSentTime > 6000L && lastKeepAliveSentTime > connection.responseKeepAliveTime) {
					DebugLogger.debug(getClass().getSimpleName(), "keepAlive response fail....");

					connection.socketClose();
					ClientMessageDispatcher.postMessage(900101, -1, null);
					connection.reconnect();

					break;
				}

				// send keep-alive when the interval has elapsed
				else if (currTime - lastKeepAliveSentTime > connection.keepAliveIntervalTime) {
					// lastKeepAliveSentTime starts at 0, so the first pass sends at once; it moves
					// only on an accepted send, so a refused send is retried 3 s later.
					if (connection.sendKeepAlive()) {
						lastKeepAliveSentTime = currTime;
					}
				}

				// keep thread sleeping for a while
				Thread.sleep(3000);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			DebugLogger.debug(getClass().getSimpleName(), "die KeepAliveSender Thread");
		}
	}
}
