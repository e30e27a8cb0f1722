/*
 * Tests the LSMP client singleton against an in-process stub server on loopback. Raw sockets stand
 * in for the second user and for a server that sends bad frames. Every client event goes through a
 * CallRecorder proxy, so each awaited callback is an array whose index 0 is the method name and
 * whose index n is the n-th argument. setUp starts a stub with two users; each test initializes
 * and connects, optionally authenticates, then acts and awaits callbacks; tearDown disconnects and
 * stops the stub.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stubs.lsmp.LsmpServer.map;
import static stubs.lsmp.LsmpServer.md5;

import android.os.Bundle;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.lsmp.LsmpServer;
import stubs.lsmp.LsmpServer.Frame;

@RunWith(RobolectricTestRunner.class)
public class LSMPClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LsmpServer server;
	/**
	 * It is a singleton shared by all tests, which is why tearDown always disconnects it.
	 */
	private final LSMPClient client = LSMPClient.getInstance();
	private final CallRecorder calls = new CallRecorder();
	private final LSMPClientEvent events = (LSMPClientEvent) calls.listener(LSMPClientEvent.class);

	@Before
	public void setUp() throws Exception {
		server = new LsmpServer(0, 0, 0);
		server.addUser("alice", "pw-a", "Alice");
		server.addUser("bob", "pw-b", "Bob");
		server.start();
	}

	@After
	public void tearDown() {
		// Returns false when there is no session, as 569 and 594 show, so it also runs after tests
		// that already ended theirs.
		client.disconnect(null, 0, 0);
		server.stop();
	}

	/** Initializes the client for a port on this host and connects. */
	private void start(int port, boolean tls) {
		// connect() returning true only means the request went out; the outcome arrives later as
		// onConnectResponse or onError.
		InitializationObject init = new InitializationObject();
		init.setClientEvent(events);
		init.setContext(RuntimeEnvironment.getApplication());
		init.setLsmpServerAddress("127.0.0.1");
		init.setLsmpServerPort(port);
		init.setSocketSecurity(tls);
		client.initialize(init);
		assertTrue(client.connect("device-1", "device-user", "1", "", "", null, 0, 0));
	}

	private void connect(boolean tls) {
		start(tls ? server.getTlsPort() : server.getPort(), tls);
		// The session id the client reports must equal the second argument of onConnectResponse.
		Object[] connected = await("onConnectResponse");
		assertEquals(client.getSessionId(), connected[2]);
	}

	private void login() throws Exception {
		connect(false);
		client.authOnly("alice", "pw-a", null, 0, 0);
		// onAuthOnlyResponse carries the logged-in user id as its second argument.
		assertEquals("alice", await("onAuthOnlyResponse")[2]);
	}

	private Object[] await(String name) {
		return calls.await(name);
	}

	private Object[] await(String name, Object second) {
		return calls.await(name, second);
	}

	/** The second user: a plain socket speaking the server's frames. */
	private static final class Peer {
		final Socket socket;
		final DataInputStream in;
		String sessionId = "";

		/**
		 * Handshake: command 1 with an empty session id returns the session id, which is then used
		 * to hash the password as md5(sessionId + md5(password)) for the command 5 login.
		 */
		Peer(int port, String userId, String password) throws Exception {
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(10000);
			in = new DataInputStream(socket.getInputStream());
			send(1, map(), null);
			sessionId = expect(1).get("sessionId");
			send(5, map("userId", userId, "userPwd", md5(sessionId + md5(password))), null);
			expect(5);
		}

		void send(int cmd, Map<String, String> fields, byte[] extra) throws Exception {
			// Every frame carries the current session id, which is empty until 485 fills it.
			fields.put("sessionId", sessionId);
			socket.getOutputStream().write(LsmpServer.write(cmd, 1, fields, "", (byte) 99, extra));
		}

		/** Skips other frames (presence and the like) up to the next one of this command. */
		Frame expect(int cmd) throws Exception {
			// Blocks until a frame of this command arrives. If none does, the 10 s socket timeout
			// set at 482 ends the read with an exception instead of hanging.
			while (true) {
				Frame f = LsmpServer.read(in);
				if (f.cmd == cmd) {
					return f;
				}
			}
		}
	}

	/**
	 * One session through the server: chat invite and accept, messages both ways, custom messages
	 * with extra bytes, a contact, a file upload and download, then disconnect.
	 */
	@Test
	public void userChatsWithSecondUserThroughServer() throws Exception {
		login();
		Peer bob = new Peer(server.getPort(), "bob", "pw-b");

		// room: invite, the other side accepts
		client.inviteChat(1, "bob", false, "", null, 0, 0);
		// The second argument is the chat id the server gave the room; bob must get it in a -127
		// frame, and he accepts with command 51.
		String chatId = (String) await("onInviteChatResponse")[2];
		assertEquals(chatId, bob.expect(-127).get("chatId"));
		bob.send(51, map("chatId", chatId, "chatType", "text"), null);
		Object[] accepted = await("onChatInviteAccepted");
		assertEquals(chatId, accepted[2]);
		assertEquals("bob", accepted[3]);

		// chat each way
		client.sendChatMessage(chatId, 1, "hello bob", "", 0, "", "", "", null, 0, 0);
		// The chat text reaches bob in a -122 frame; his reply with command 55 arrives with the
		// sender at index 3 and the text at index 9.
		assertEquals(chatId, await("onSendChatMessageResponse")[2]);
		assertEquals("hello bob", bob.expect(-122).get("message"));
		bob.send(55, map("chatId", chatId, "chatType", "text", "chatMessage", "hi alice"), null);
		Object[] received = await("onChatMessageReceived");
		assertEquals("bob", received[3]);
		assertEquals("hi alice", received[9]);

		// custom message each way, the bytes as extra data (a slice of the caller's buffer)
		byte[] buffer = "--{\"k\":\"v\"}--".getBytes(StandardCharsets.UTF_8);
		// The buffer is 13 bytes: two dashes, the 9-byte JSON and two dashes. Offset 2 and length
		// 13 - 4 = 9 send just the JSON, which bob must see as the frame's extra bytes.
		client.sendCustomMessage("bob", "note", buffer, 2, buffer.length - 4);
		assertEquals("note", await("onSendCustomMessageResponse")[2]);
		Frame note = bob.expect(-11);
		assertEquals("alice", note.get("fromUserId"));
		assertEquals("{\"k\":\"v\"}", new String(note.extra, StandardCharsets.UTF_8));
		// Bob's -12 frame arrives as sender, payload and the extra bytes, in argument order.
		bob.send(-12, map("userId", "alice", "payload", "ping"), "pong".getBytes(StandardCharsets.UTF_8));
		Object[] ping = await("onCustomMessageReceived");
		assertEquals("bob", ping[2]);
		assertEquals("ping", ping[3]);
		assertArrayEquals("pong".getBytes(StandardCharsets.UTF_8), (byte[]) ping[4]);

		// contact
		client.addContact("bob", "Bobby", "", null, 0, 0);
		await("onAddContactResponse");
		client.getContactList(null, 0, 0);
		// The contact list comes back as one JSON string, so the test checks for the userId and
		// alias pair inside it.
		assertTrue(((String) await("onGetContactListResponse")[2]).contains("\"userId\":\"bob\",\"alias\":\"Bobby\""));

		// file up, then down again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file operations need mounted external storage; 621 shows the unmounted case failing.
		File photo = tmp.newFile("photo.jpg");
		// 70000 bytes of the pattern i*7, so the byte comparison at 563 fails if data is lost,
		// reordered or truncated.
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(photo.toPath(), bytes);
		client.uploadFile(1, photo.getPath(), "up-1", "", "", "");
		Object[] uploaded = await("onUploadFileCompleted");
		// onUploadFileCompleted has the request id at index 3, the size at index 5 and, at index
		// 7, the file id that the download uses.
		assertEquals("up-1", uploaded[3]);
		assertEquals(bytes.length, uploaded[5]);
		File saved = new File(tmp.getRoot(), "down/photo.jpg");
		client.downloadFile(1, saved.getPath(), "down-1", (String) uploaded[7], "", "");
		assertEquals("down-1", await("onDownloadFileCompleted")[3]);
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

		// disconnect: the server answers and closes
		assertTrue(client.disconnect(null, 0, 0));
		// After the server answers, it closes the socket, which also raises E90002; a second
		// disconnect then finds no session.
		await("onDisconnectResponse");
		await("onError", "E90002");
		assertFalse(client.disconnect(null, 0, 0));
	}

	/**
	 * The wrong password gives E10004, and the Bundle at index 4 names command 5, the login.
	 */
	@Test
	public void wrongPasswordGetsError() throws Exception {
		connect(false);
		client.authOnly("alice", "pw-b", null, 0, 0);
		Object[] error = await("onError", "E10004");
		assertEquals(5, ((Bundle) error[4]).getInt("commandId"));
	}

	@Test
	public void tlsSessionLogsIn() throws Exception {
		connect(true);
		client.authOnly("alice", "pw-a", null, 0, 0);
		assertEquals("alice", await("onAuthOnlyResponse")[2]);
	}

	@Test
	public void secondLoginElsewhereEndsSession() throws Exception {
		// A login as alice from another socket ends this session with reason 1 and clears the
		// session id.
		login();
		new Peer(server.getPort(), "alice", "pw-a");
		Object[] disconnected = await("onDisconnected");
		assertEquals(1, disconnected[2]);
		assertEquals(null, client.getSessionId());
		assertFalse(client.disconnect(null, 0, 0));
	}

	@Test
	public void connectionAndFrameErrorsReachOnError() throws Exception {
		// A port that was bound and then released refuses the connection, giving E90001. The raw
		// listener at 599 then plays a server whose first received frame must be command 1.
		ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = closed.getLocalPort();
		}
		start(closedPort, false);
		await("onError", "E90001");

		start(raw.getLocalPort(), false);
		Socket socket = raw.accept();
		assertEquals(1, LsmpServer.read(new DataInputStream(socket.getInputStream())).cmd);
		socket.getOutputStream().write(LsmpServer.write(0x7f, 3, map(), "", (byte) 99, null));
		// An unknown command gives E92002; a byte sequence that is not a valid frame then gives
		// E92001.
		await("onError", "E92002");
		socket.getOutputStream().write(new byte[] { 1, 2, 0, 0, 0, 0, 0, 3, '<', 'x', 0 });
		await("onError", "E92001");
		socket.close();
		raw.close();
	}

	/**
	 * Each file error names its command: an upload with unmounted storage fails with E93001 for
	 * command 300, and a download of an unknown file id fails with E93006 for command 301.
	 */
	@Test
	public void fileErrorsNameTheirCommand() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		client.uploadFile(1, tmp.newFile("a.txt").getPath(), "up-1", "", "", "");
		Object[] error = await("onError", "E93001");
		assertEquals(300, ((Bundle) error[4]).getInt("commandId"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		client.downloadFile(1, new File(tmp.getRoot(), "b.txt").getPath(), "down-1", "F404", "", "");
		error = await("onError", "E93006");
		assertEquals(301, ((Bundle) error[4]).getInt("commandId"));
	}

	@Test
	public void roomAndPresenceEventsMapToTheirCodes() throws Exception {
		login();
		Peer bob = new Peer(server.getPort(), "bob", "pw-b");

		// a broadcast room as the video announcer opens it: nobody invited, the server names it
		client.inviteChat(11, "", false, "", null, 0, 0);
		// A type 11 invite with no invitee comes back with the type at index 3; bob joins and
		// leaves it as video_one2many.
		Object[] room = await("onInviteChatResponse");
		assertEquals(11, room[3]);
		bob.send(51, map("chatId", (String) room[2], "chatType", "video_one2many"), null);
		Object[] accepted = await("onChatInviteAccepted");
		// A video_one2many accept must arrive with 0 at index 9 and 1 at index 11, and bob's leave
		// with command 53 gives reason 1.
		assertEquals(0, accepted[9]);
		assertEquals(1, accepted[11]);
		bob.send(53, map("chatId", (String) room[2], "chatType", "video_one2many"), null);
		assertEquals(1, await("onChatLeaved")[7]);

		// a contact's presence
		client.addContact("bob", "", "", null, 0, 0);
		await("onAddContactResponse");
		bob.send(-95, map("presence", "busy"), null);
		// The presence reaches the client only after bob is a contact; "busy" maps to 3.
		Object[] presence = await("onPresenceReceived");
		assertEquals("bob", presence[2]);
		assertEquals(3, presence[3]);

		// a call rejected as busy on another chat
		bob.send(49, map("chatType", "video_one2one", "userId", "alice", "chatId", ""), null);
		// A video_one2one invite arrives as type 10. Rejecting it with reason 2 must reach bob as
		// the reason "onChat".
		Object[] call = await("onChatInvited");
		assertEquals(10, call[3]);
		client.rejectChat((String) call[2], 2, 10, null, 0, 0);
		await("onRejectChatResponse");
		assertEquals("onChat", bob.expect(-124).get("reason"));
	}

	@Test
	public void chatLeftReasonTwoIsPassedOn() throws Exception {
		ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		start(raw.getLocalPort(), false);
		Socket socket = raw.accept();
		// The reason is a string in the frame and must reach onChatLeaved as the int 2 at index 7.
		socket.getOutputStream().write(LsmpServer.write(-121, 3, map("chatId", "c1", "userId", "bob", "reason", "2"), "", (byte) 99, null));
		assertEquals(2, await("onChatLeaved")[7]);
		socket.close();
		raw.close();
	}

	@Test
	public void fileIdWithSpaceIsDownloadedAndDeleted() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file id containing a space is used unchanged for the upload, the download and the
		// delete.
		client.uploadFile(1, tmp.newFile("notes.txt").getPath(), "up-1", "holiday notes", "", "");
		assertEquals("holiday notes", await("onUploadFileCompleted")[7]);
		client.downloadFile(1, new File(tmp.getRoot(), "down/notes.txt").getPath(), "down-1", "holiday notes", "", "");
		await("onDownloadFileCompleted");
		client.deleteFile(1, "del-1", "", "holiday notes", "notes.txt");
		await("onDeleteFileCompleted");
	}

	@Test
	public void uploadOf21MbReportsProgressUpTo100() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File video = tmp.newFile("video.mp4");
		try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
			// 42 × 524288 bytes, about 21 MB. The progress values must be chunk*100/42 in integer
			// math: 2 after chunk 1, 50 after chunk 21 and 100 after chunk 42.
			file.setLength(42 * 524288);
		}
		client.uploadFile(1, video.getPath(), "up-1", "", "", "");
		await("onUploadFileCompleted");
		for (int chunk = 1; chunk <= 42; chunk++) {
			// CallRecorder returns the earliest matching call and removes it, so these awaits take
			// the updates in arrival order, even though completion was awaited first.
			assertEquals(chunk * 100 / 42, await("onUploadFileStatusUpdated")[3]);
		}
	}

	@Test
	public void southernWesternLocationIsKept() throws Exception {
		connect(false);
		// Negative latitude and longitude must be accepted.
		assertTrue(client.setGeoLocation(-33.9, -70.6));
	}
}
