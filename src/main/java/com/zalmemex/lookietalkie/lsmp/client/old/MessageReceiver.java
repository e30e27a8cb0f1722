/*
 * Runs as a connection's receive thread. It first sends the stored login request, then loops
 * reading frames made of an 8-byte header, with the command in byte 0 and the big-endian body
 * length in bytes 4 to 7, followed by the body, and hands each whole frame to the connection's
 * packet codec. Keep-alive replies (command -15) stamp the response time that KeepAliveSender and
 * sendPacketAsync check. An IOException marks the connection closed, may close the socket and ends
 * the loop; other exceptions are logged and reading goes on. On exit it posts message 900102.
 */
package com.zalmemex.lookietalkie.lsmp.client.old;

import com.zalmemex.lookietalkie.lsmp.client.ClientMessageDispatcher;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ConnectRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 소켓으로 수신되는 데이터를 처리하는 전용 스레드</br>
 */
public final class MessageReceiver implements Runnable {

	/**
	 * There are client connection object that send and received data..
	 */
	private ServerConnection connection = null;

	public MessageReceiver(ServerConnection conn) {
		this.connection = conn;
	}

	
	/**
	 * 데이터 수신 및 처리 함수</br>
	 */
	@Override
	public final void run() {
		DebugLogger.debug(getClass().getSimpleName(), "create MessageReceiver Thread");

		// send the stored login request, as LSMPClient.connect filled it, with an empty session id
		ConnectRequest loginRequest = connection.loginPacket;
		// An empty rather than null session id is needed, because sendPacketAsync closes the
		// socket for a packet whose session id is null.
		loginRequest.setSessionId("");
		connection.sendPacketAsync(loginRequest);

		byte lastCmd = 0;
		boolean login = false;
		byte[] headerBytes = null;
		//
		while (true) {
			if (Thread.currentThread().isInterrupted()) {
				break;
			}

			try {
				int readPos = 0;

				headerBytes = new byte[8];

				// header read
				DebugLogger.debug(getClass().getSimpleName(), "------------1--------------");
				// read may return fewer bytes than asked for, so it is repeated at the advancing
				// offset until all 8 arrive; -1 means the peer closed the stream.
				while (8 > readPos) {
					int result = connection.inputStream.read(headerBytes, readPos, 8 - readPos);

					if (result < 0) {
						throw new IOException("receive header read -1");
					}

					readPos += result;
				}

				if (Thread.currentThread().isInterrupted()) {
					DebugLogger.debug(getClass().getSimpleName(), "receive header die MessageReceiver thread - 1");

					break;
				}

				DebugLogger.debug(getClass().getSimpleName(), "headerLen=8, readPos=" + readPos);

				// The flag is set by ServerConnection.interruptReceiveThread; an interrupt alone
				// does not end a blocking socket read, so the flag is checked once a read returns.
				if (connection.receiveThreadInterrupted) {
					throw new IOException("receive header receiveThreadInterrupted Exception");
				}

				lastCmd = headerBytes[0];

				login = (3 == connection.connectionState || lastCmd == 1 || lastCmd == 2 || lastCmd == 5);

				// body read
				int bodyLen = ServerConnection.bytesToInt(headerBytes[4], headerBytes[5], headerBytes[6], headerBytes[7]);

				if (DebugLogger.isDebugEnabled()) {
					DebugLogger.debug(getClass().getSimpleName(), "received header-> body length : " + bodyLen);
				}

				// The upper bound keeps bodyLen + 8 from overflowing in the allocate call below;
				// for example, header bytes 00 00 01 02 give a 258-byte body and a 266-byte frame.
				if (bodyLen < 0 || bodyLen > Integer.MAX_VALUE - 8) {
					throw new IOException("receive header invalid body length " + bodyLen);
				}

				byte[] body = new byte[0];
				readPos = 0;

				if (bodyLen > 0) {
					// the body buffer grows with the bytes actually received
					ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(Math.min(bodyLen, 8192));
					byte[] chunk = new byte[Math.min(bodyLen, 8192)];

					while (bodyLen > readPos) {
						// Each read asks for at most the chunk size and never more than what
						// remains, so no bytes of the next frame are consumed.
						int result = connection.inputStream.read(chunk, 0, Math.min(chunk.length, bodyLen - readPos));

						if (result < 0) {
							throw new IOException("receive body body read -1");
						}

						bodyStream.write(chunk, 0, result);
						readPos += result;
					}

					body = bodyStream.toByteArray();

					if (Thread.currentThread().isInterrupted()) {
						DebugLogger.debug(getClass().getSimpleName(), "receive body die MessageReceiver thread - 2");
						break;
					}

					DebugLogger.debug(getClass().getSimpleName(), "receive body bodyLength=" + bodyLen + ", readPos=" + readPos);

					if (connection.receiveThreadInterrupted) {
						throw new IOException("receive body receiveThreadInterrupted Exception");
					}
				}

				// The frame is rebuilt header first; after the two puts the buffer's position is
				// at its end when it reaches decode.
				ByteBuffer receiveBuf = ByteBuffer.allocate(bodyLen + 8);

				receiveBuf.put(headerBytes);
				receiveBuf.put(body);

				// keep-alive response
				if (-15 == lastCmd) {
					// The time is stamped before decoding, so it is recorded even if decode
					// throws.
					connection.responseKeepAliveTime = System.currentTimeMillis();
				}

				connection.packetCodec.decode(receiveBuf);

			} catch (IOException e) {
				DebugLogger.debug(getClass().getSimpleName(), "MessageReceiver IOException", e);
				connection.setConnectionState(0);

				DebugLogger.debug(getClass().getSimpleName(), "lastCmd : " + lastCmd);
				DebugLogger.debug(getClass().getSimpleName(), "die MessageReceiver thread - isReceiveThreadAutoReConnect=" + connection.autoReconnect);
				//
				if (connection.autoReconnect) {
					// For commands 4 and -79 the socket is closed in the else branch whatever
					// closingConnection is; for other commands it is closed only when no close is
					// already in progress. With autoReconnect false, as handleDisconnect and a
					// failed liveness check set it, nothing is closed here.
					if (!connection.closingConnection && lastCmd != 4 && lastCmd != -79) {
						DebugLogger.debug(getClass().getSimpleName(), "die MessageReceiver thread and auto reconnect call");
						connection.socketClose();
					} else {
						DebugLogger.debug(getClass().getSimpleName(), "die MessageReceiver thread - 3");
						if (lastCmd == 4 || lastCmd == -79) {
							DebugLogger.debug(getClass().getSimpleName(), "receive disconnected");
							connection.socketClose();
						}
					}
				}
				//
				break;

			} catch (Exception e) {
				// Any other exception is only logged, and the loop reads the next frame.
				DebugLogger.debug(getClass().getSimpleName(), "MessageReceiver Exception", e);
			}

		} // end of while-true
		//
		ClientMessageDispatcher.postMessage(900102, -1, null);
	}
}
