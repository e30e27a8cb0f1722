/*
 * Holds the one client connection to the server and the state it shares with two worker threads:
 * MessageReceiver reads frames from inputStream and stamps responseKeepAliveTime, and
 * KeepAliveSender sends keep-alives through sendKeepAlive. The usual order is setServer and
 * setHandler, which builds the packet codec, then connect, which opens a plain or SSL socket and
 * starts the receive thread that sends the login request. Outgoing packets pass through
 * sendPacketAsync, which checks the socket and keep-alive times and starts a PacketSender thread.
 * The writeChannelReady flag lets one thread at a time write. socketClose stops both threads,
 * closes the socket and streams, and clears settings and the session id.
 */
package com.zalmemex.lookietalkie.lsmp.client.old;

import android.os.Handler;

import com.zalmemex.common.net.ssl.KeyStoreSslSocketFactory;
import com.zalmemex.lookietalkie.lsmp.client.ClientMessageDispatcher;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.KeepAlivePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.BasePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ConnectRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.util.ByteUtil;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServerConnection {

	/**
	 * Created on first use by getInstance; the constructor is private, so every caller shares this
	 * object and its fields.
	 */
	private static ServerConnection instance = null;

	private Socket socket = null;
	DataInputStream inputStream = null;
	private DataOutputStream outputStream = null;
	PacketCodec packetCodec = null;
	private Handler handler = null;
	private Thread receiveThread = null;
	boolean receiveThreadInterrupted = false;
	private Thread keepAliveThread = null;
	boolean closingConnection = false;
	/**
	 * Set to false by the thread now writing to outputStream and back to true when it is done, so
	 * sender threads write one packet at a time.
	 */
	private final AtomicBoolean writeChannelReady = new AtomicBoolean(true);
	private String serverIp = null;
	private int serverPort = 0;
	private int connectionTimeout = 3000;
	private int soTimeout = 60000;
	private int maxConnectionRetryCount = 1;
	private int maxSendRetryCount = 1;
	private boolean useSsl = false;
	/**
	 * In milliseconds; startKeepAliveThread derives it from the keepAliveInterval setting.
	 */
	int keepAliveIntervalTime = 60000;
	// 0: closed, 1: connecting, 2: connected
	int connectionState = 0;
	private String sessionId = null;
	ConnectRequest loginPacket = null;
	private Settings settings = new Settings();
	/**
	 * Time of the last keep-alive reply, stamped by the receive thread; together with
	 * sentKeepAliveTime it drives the liveness checks, and socketClose resets both to 0.
	 */
	long responseKeepAliveTime = 0;
	private long sentKeepAliveTime = 0;
	/**
	 * Extra data attached to the next keep-alive; it is cleared only once that keep-alive is
	 * accepted for sending.
	 */
	private String pendingData = "";

	private boolean keepAliveEnabled = true;
	private boolean socketClosing = false;

	/**
	 * Receive thread 종료 시 재연결 처리 여부
	 */
	boolean autoReconnect = true;

	private ServerConnection() { /* do nothing for singleton */
	}

	/**
	 * byte배열을 int로 변환한다.</br>
	 */
	public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
		// Big-endian, so b1 is the most significant byte; masking with 0xff stops negative bytes
		// from sign-extending, so 0x01, 0x00, 0x00, (byte) 0xFF gives 16777471.
		int mask = 0xff;

		int high1 = (b1 & mask) << 24;
		int high2 = (b2 & mask) << 16;
		int high3 = (b3 & mask) << 8;
		int high4 = (b4 & mask);

		return high1 | high2 | high3 | high4;
	}

	public static ServerConnection getInstance() {
		if (instance == null) {
			instance = new ServerConnection();
		}

		return instance;
	}

	/**
	 * Receive thread를 interrupt한다.</br>
	 */
	private void interruptReceiveThread() {
		DebugLogger.debug(getClass().getSimpleName(), "interuptReceiveThread()");

		try {
			// Only a live thread that is not yet interrupted is handled. receiveThreadInterrupted
			// tells the receive loop to stop once its current read returns, and the field is
			// nulled so connect can start a new thread.
			if (receiveThread != null && !receiveThread.isInterrupted() && receiveThread.isAlive()) {
				DebugLogger.debug(getClass().getSimpleName(), "kill receiveThread");
				receiveThread.interrupt();

				receiveThreadInterrupted = true;
				receiveThread = null;
			}

		} catch (Exception e) {
			DebugLogger.debug(getClass().getSimpleName(), "interuptReceiveThread Exception", e);
		}
	}

	/**
	 * Keep-alive thread를 interrupt한다.</br>
	 */
	private void interruptKeepAliveSender() {
		DebugLogger.debug(getClass().getSimpleName(), "interuptKeepAliveSender()");

		if (keepAliveThread != null && !keepAliveThread.isInterrupted() && keepAliveThread.isAlive()) {
			DebugLogger.debug(getClass().getSimpleName(), "kill keepAliveThread");
			keepAliveThread.interrupt();

			// The interrupt is repeated every 100 ms until the thread ends; KeepAliveSender ends
			// when an interrupt breaks its 3-second sleep. When this runs on the keep-alive thread
			// itself, as after a missed reply, that thread is already interrupted, so sleep throws
			// at once and the loop breaks instead of waiting on itself.
			while (keepAliveThread != null && keepAliveThread.isAlive()) {
				try {
					keepAliveThread.interrupt();
					DebugLogger.debug(getClass().getSimpleName(), "interupting keepAliveThread");
					Thread.sleep(100);

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			keepAliveThread = null;
		}
	}

	/**
	 * Keep-alive timeout value를 반환한다.</br>
	 * 
	 * @return keepAliveInterval + 5 (설정이 없으면 60000)
	 */
	private int getKeepAliveTimeout() {
		int t = 60000;

		if (settings != null) {
			// The setting is read as an int and 5 is added; startKeepAliveThread and
			// updateSocketTimeout build their millisecond values from this result.
			t = settings.getInt("keepAliveInterval") + 5;
		}
		return t;
	}

	/**
	 * Session id와 컨텐츠를 결합한다.(authenticate_digest 설정을 따름)</br>
	 */
	public final String signWithSession(String originalStr, boolean preHashed) {
		String sessionSignEncoded = null;

		// The digest comes from the authenticate_digest setting, MD5 when it is unset; the result
		// is hash(sessionId + hash(originalStr)), for example md5Hex(sessionId +
		// md5Hex(originalStr)) for MD5 with preHashed false.
		if ("SHA-512".equalsIgnoreCase(settings.getString("authenticate_digest", "md5"))) {
			// When preHashed is true, originalStr is taken as already hashed and is only combined
			// with the session id.
			if (!preHashed) {
				originalStr = ClientMessageDispatcher.sha512Hex(originalStr);
			}

			sessionSignEncoded = ClientMessageDispatcher.sha512Hex(sessionId + originalStr);

		} else {
			if (!preHashed) {
				originalStr = ClientMessageDispatcher.md5Hex(originalStr);
			}

			sessionSignEncoded = ClientMessageDispatcher.md5Hex(sessionId + originalStr);
		}

		return sessionSignEncoded;
	}

	/**
	 * Connection state를 갱신한다.</br>
	 */
	public final void setConnectionState(int state) {
		connectionState = state;
	}

	/**
	 * Connection 설정</br>
	 */
	public final void configure(int connectTimeout, int soTimeout, boolean bisSSL) {
		this.connectionTimeout = connectTimeout;
		this.soTimeout = soTimeout;
		// Both retry counts are fixed at 1 whatever they held before, so connect makes one attempt
		// and sendPacketNow makes one send pass.
		this.maxConnectionRetryCount = 1;
		this.maxSendRetryCount = 1;
		this.useSsl = bisSSL;

		if (DebugLogger.isDebugEnabled()) {
			DebugLogger.debug(getClass().getSimpleName(), "connectionTimeout=" + connectTimeout);
			DebugLogger.debug(getClass().getSimpleName(), "soTimeout=" + soTimeout);
			DebugLogger.debug(getClass().getSimpleName(), "maxConnectionRetryCount=" + maxConnectionRetryCount);
			DebugLogger.debug(getClass().getSimpleName(), "maxSendRetryCount=" + maxSendRetryCount);
			DebugLogger.debug(getClass().getSimpleName(), "bisSSL=" + bisSSL);
		}
	}

	/**
	 * Handler 설정</br>
	 */
	public final void setHandler(Handler messageHandler) {
		this.handler = messageHandler;
		// The codec is rebuilt with the new handler; the receive thread and sendPacketNow use
		// packetCodec, so this must run before connect.
		this.packetCodec = new PacketCodec(handler);
	}

	/**
	 * Socket 연결</br>
	 * 
	 * 서버에 소켓 연결을 시도한다.</br>
	 * 성공하면 데이터 receive thread를 생성한다.</br>
	 * (최대 1회 시도,
	 * maxConnectionRetryCount</br>
	 * )</br>
	 */
	public final synchronized void connect(ConnectRequest loginRequest) {
		// The receive thread sends loginPacket, so it must be set before that thread starts.
		closingConnection = false;
		autoReconnect = true;
		loginPacket = loginRequest;

		for (int i = 0; i < maxConnectionRetryCount; i++) {
			try {
				connectionState = 1; // connecting
				// socketClose stops any earlier threads, nulls the streams and sets the state to
				// 0, so the state is set to connecting again below. It also clears settings and
				// the session id, so settings loaded before connect are gone afterwards.
				socketClose();

				if (DebugLogger.isDebugEnabled()) {
					DebugLogger.debug(getClass().getSimpleName(), "new connecting(" + (i + 1) + ") serverIp=" + serverIp + ", serverPort=" + serverPort);
				}

				connectionState = 1; // connecting

				if (useSsl) {
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// load(null, null) initializes an empty keystore of the default type, which is
					// then passed to the socket factory.
					trustStore.load(null, null);

					socket = new KeyStoreSslSocketFactory(trustStore).createSocket();
				} else {
					socket = new Socket();
				}

				// The connect timeout bounds only the TCP connect; soTimeout then bounds each
				// blocking read of the receive thread, which gets a SocketTimeoutException, an
				// IOException, when it passes.
				socket.connect(new InetSocketAddress(serverIp, serverPort), connectionTimeout);
				socket.setSoTimeout(soTimeout);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				socket.setSoLinger(false, -1);

				// socketClose set these to null, so each attempt wraps the new socket's streams.
				if (inputStream == null) {
					inputStream = new DataInputStream(socket.getInputStream());
				}

				if (outputStream == null) {
					outputStream = new DataOutputStream(socket.getOutputStream());
				}

				// create thread for receive
				DebugLogger.debug(getClass().getSimpleName(), "createReceiveThread()");
				interruptReceiveThread();
				// The receive thread starts while connectionState is still 1, which sendPacketNow
				// treats as connecting and in which it writes only commands 1 and 2; the state
				// becomes 2 only after the check below.
				receiveThread = new Thread(new MessageReceiver(this), "Thread_MessageReceiver");
				receiveThread.start();
				receiveThreadInterrupted = false;
				break;

			} catch (Exception e) {
				DebugLogger.error(getClass().getSimpleName(), "connect Exception", e);

			} finally {
				DebugLogger.debug(getClass().getSimpleName(), "connect end");
			}
		}

		// Any failed attempt leaves a null or unconnected socket or stream, so this one check
		// covers every failure; message 900101 is posted and reconnect, which only logs, is
		// called.
		if (inputStream == null || outputStream == null || socket == null || !socket.isConnected()) {
			ClientMessageDispatcher.postMessage(900101, -1, null);

			reconnect(); // connection exception

		} else {
			connectionState = 2; // connected
		}
	}

	public final void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * 서버의 IP와 port를 설정한다.</br>
	 */
	public final void setServer(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	/**
	 * 서버의 IP와 port를 설정한다.</br>
	 */
	public final void setServer(String serverIp, int serverPort, boolean bisSsl) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
		this.useSsl = bisSsl;
	}

	/**
	 * Custom setting parameter를 설정한다.</br>
	 */
	public final void loadSettings(List<Map<String, String>> _settings) {
		// The old contents are cleared first, then the maps are merged in list order, so for a key
		// found in several maps the last map wins.
		if (this.settings == null) {
			this.settings = new Settings();
		}

		this.settings.clear();

		for (Map<String, String> m : _settings) {
			for (String key : m.keySet()) {
				this.settings.put(key, m.get(key));
			}
		}
	}

	/**
	 * 패킷을 전송한다.</br>
	 * Main UI thread로 부터 패킷 전송 요청 시 새로운 {@link Thread}생성 후 패킷을 전송한다.</br>
	 */
	public final boolean sendPacketAsync(BasePacket packet) {
		boolean result = false;

		DebugLogger.debug(getClass().getSimpleName(), "send packet=" + packet);

		// Only null is rejected, so the empty session id of the login request passes.
		if (packet.getSessionId() == null) {
			DebugLogger.debug(getClass().getSimpleName(), "send packet.getSessionId()=" + packet.getSessionId());
			ClientMessageDispatcher.postMessage(900101, -1, null);

			socketClose();

		} else {
			DebugLogger.debug(getClass().getSimpleName(), "isActiveSocket" + " socket=" + socket + ", socket.isConnected()=" + (socket != null ? socket.isConnected() : null) + ", socket.isClosed()=" + (socket != null ? socket.isClosed() : null)
					+ ", responseKeepAliveTime=" + responseKeepAliveTime + ", sentKeepAliveTime=" + sentKeepAliveTime + ", keepAliveIntervalTime=" + keepAliveIntervalTime + ", total1=" + (sentKeepAliveTime - responseKeepAliveTime)
					+ ", total2=" + (responseKeepAliveTime - sentKeepAliveTime));

			// Active means connected and either no reply stamped yet (0), or the reply at most 10
			// s after the last send and the last send at most interval minus 1 s after the reply.
			// With interval 60000, sent 100000 and reply 95000 the gap is 5000, which is 59000 or
			// less, so the socket is active; a reply at 30000 gives 70000, so it is not.
			boolean isActiveSocket = socket != null && socket.isConnected() && (0 >= responseKeepAliveTime || responseKeepAliveTime - sentKeepAliveTime <= 10000L
					&& sentKeepAliveTime - responseKeepAliveTime <= keepAliveIntervalTime - 1000);

			if (!isActiveSocket) {
				DebugLogger.error(getClass().getSimpleName(), "isActiveSocket is false timeover reconnect~~");
				DebugLogger.error(getClass().getSimpleName(), "isActiveSocket is false timeover reconnect~~");
				DebugLogger.error(getClass().getSimpleName(), "isActiveSocket is false timeover reconnect~~");

				// autoReconnect is turned off so the receive thread, failing on the closed socket,
				// does not call socketClose again.
				autoReconnect = false;

				socketClose();
				reconnect();
			}

			if (isActiveSocket) {
				// A new thread is started for each accepted packet, so the caller does not block
				// on the socket; true means only that the packet was handed over.
				Thread sender = new Thread(new PacketSender(this, packet));
				sender.start();
				sender.setPriority(Thread.MAX_PRIORITY);
				result = true;

			} else {
				ClientMessageDispatcher.postMessage(900101, -1, null);
				result = false;
			}

			DebugLogger.debug(getClass().getSimpleName(), "send END");
		}

		return result;
	}

	/**
	 * 메시지 핸들러를 반환한다.</br>
	 */
	public final Handler getHandler() {
		return instance != null ? handler : null;
	}

	/**
	 * 패킷을 즉시 전송한다.</br>
	 */
	public final void sendPacketNow(BasePacket packet) {
		// create packet
		DebugLogger.debug(getClass().getSimpleName(), "sendPacket packet=" + packet);

		byte[] cmd = { packet.getCommand().code };
		DebugLogger.debug(getClass().getSimpleName(), "send command : " + ByteUtil.toHexString(cmd));

		ByteBuffer packetBuf = packetCodec.encode(packet);
		if (packetBuf != null) {
			packetBuf.flip();

			for (int i = 0; i < maxSendRetryCount; i++) {
				boolean writing = false;
				try {
					// packet send
					int j = 0;

					// Up to 100 tries 50 ms apart, about 5 seconds, waiting for the connection to
					// leave the connecting state and for the write flag to be free.
					while (j < 100) {
						// while connecting, only commands 1 and 2 may be written
						if (connectionState == 1 && packet.getCommand().code != 1 && packet.getCommand().code != 2) {
							Thread.sleep(50);

							DebugLogger.debug(getClass().getSimpleName(), "SERVER_CONNECTING");

						} else if (writeChannelReady.compareAndSet(true, false)) {
							writing = true;

							// keep-alive command
							if (-15 == packet.getCommand().code) {
								// The keep-alive send time is recorded before the write, so the
								// reply can never be recorded ahead of it.
								sentKeepAliveTime = System.currentTimeMillis();
							}
							outputStream.write(packetBuf.array());
							break;

						} else {
							Thread.sleep(50);

							DebugLogger.debug(getClass().getSimpleName(), "isWriteChannel == false");
						}

						j++;
					}

					// Returns after the loop whether or not the packet was written; the outer
					// retry loop runs again only when an exception was thrown.
					return;

				} catch (Exception e) {
					DebugLogger.error(getClass().getSimpleName(), "send Exception", e);

				} finally {
					// Only the thread that marked the stream busy frees it.
					if (writing) {
						writeChannelReady.set(true);
					}
				}
			}

		} else {
			// A null encoding posts message 900201 with the command code as its argument, and
			// nothing is written.
			ClientMessageDispatcher.postMessage(900201, cmd[0], null);
		}
	}

	/**
	 * 연결 종료 시 보류되었었던 데이터를 설정한다.</br>
	 */
	public final void setPendingData(String _pendingData) {
		this.pendingData = _pendingData;
	}

	/**
	 * 스마트 재연결은 사용하지 않으며 요청 로그만 남긴다.</br>
	 */
	public final synchronized void reconnect() {
		DebugLogger.debug(getClass().getSimpleName(), "smartReConnect START isSmartReconnectUse=false");
	}

	/**
	 * 소켓 및 각종 자원을 해제한다.</br>
	 */
	public final synchronized void socketClose() {
		DebugLogger.debug(getClass().getSimpleName(), "socketClose() isClosing=" + socketClosing);
		// The flag makes a nested call, made while a close is in progress on this thread, return
		// at once; synchronized already keeps other threads out.
		if (!socketClosing) {
			socketClosing = true;

			try {
				responseKeepAliveTime = 0;
				sentKeepAliveTime = 0;

				// closingConnection is true only while the two threads are being interrupted, so a
				// receive thread that fails in that window skips its own socketClose.
				closingConnection = true;

				interruptKeepAliveSender();

				interruptReceiveThread();

				closingConnection = false;

				if (socket != null) {
					socket.close();
					socket = null;
				}

				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}

				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}

				connectionState = 0; // closed

				// Settings and the session id are cleared as well, so a new connection needs them
				// loaded again.
				if (settings != null) {
					settings.clear();
				}

				sessionId = null;

			} catch (Exception e) {
				DebugLogger.error(getClass().getSimpleName(), "socketClose Exception", e);

			} finally {
				socketClosing = false;
			}
		}
	}

	/**
	 * Keep-alive sender 생성 및 실행</br>
	 */
	public final void startKeepAliveThread() {
		DebugLogger.debug(getClass().getSimpleName(), "createKeepAliveThread()");

		// For example, keepAliveInterval 30 gives a timeout of 35, and (35 − 5) × 1000 = 30000 ms.
		keepAliveIntervalTime = (getKeepAliveTimeout() - 5) * 1000;
		interruptKeepAliveSender();

		if (keepAliveEnabled) {
			String serverEventKeepAlive = settings.getString("server_event_keepalive", "0");
			DebugLogger.debug(getClass().getSimpleName(), "createKeepAliveThread() server_event_keepalive=" + serverEventKeepAlive);
			// With server_event_keepalive set to 1 no client thread is started; keep-alives sent
			// by the server are answered through handleKeepAlive.
			if (!"1".equals(serverEventKeepAlive)) {
				keepAliveThread = new Thread(new KeepAliveSender(this), "Thread_KeepAlive");
				keepAliveThread.start();
			}
		}

	}

	public final void updateSocketTimeout() {
		try {
			// Five seconds beyond the keep-alive timeout: keepAliveInterval 30 gives (35 + 5) ×
			// 1000 = 40000 ms.
			int socketSoTimeout = (getKeepAliveTimeout() + 5) * 1000;
			DebugLogger.debug(getClass().getSimpleName(), "setSocketSoTimeout socketSoTimeout=" + socketSoTimeout + ", soTimeout=" + soTimeout + ", socket.getSoTimeout()=" + (socket != null ? socket.getSoTimeout() : 0));

			if (socket != null && socket.getSoTimeout() != socketSoTimeout) {
				socket.setSoTimeout(socketSoTimeout);
			}

			DebugLogger.debug(getClass().getSimpleName(), "setSocketSoTimeout socket.getSoTimeout()=" + (socket != null ? socket.getSoTimeout() : 0));

		} catch (Exception e) {
			DebugLogger.error(getClass().getSimpleName(), "setSocketSoTimeout Exception", e);
		}
	}

	public final String getSessionId() {
		return sessionId;
	}

	public final int getConnectionState() {
		return connectionState;
	}

	/**
	 * KeepAlive 패킷을 전송한다.</br>
	 * 
	 * @return 전송 성공/실패 여부
	 */
	public final boolean sendKeepAlive() {
		boolean sendKeepaliveResult = false;

		KeepAlivePacket keepalive = new KeepAlivePacket();
		// The pending data is cleared only when sendPacketAsync accepts the packet, so after a
		// failure it goes out with the next keep-alive.
		keepalive.setPendingData(pendingData);
		keepalive.setSessionId(getInstance().sessionId);

		if (sendPacketAsync(keepalive)) {
			pendingData = "";
			sendKeepaliveResult = true;
		}

		return sendKeepaliveResult;
	}

	public final Settings getSettings() {
		return this.settings;
	}

	/**
	 * The server ended the session (or the client did): the connection closes for good, with no
	 * close from the receive thread on top.
	 */
	public final void handleDisconnect() {
		// autoReconnect is cleared first, so the receive thread, failing on the closed socket,
		// does not close it again.
		autoReconnect = false;
		socketClose();
	}

	/**
	 * The server sent a keep-alive of its own: it is answered with one, whose reply counts as the
	 * keep-alive response.
	 */
	public final void handleKeepAlive() {
		sendKeepAlive();
	}
}
