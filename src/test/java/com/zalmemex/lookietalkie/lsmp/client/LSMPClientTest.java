package com.zalmemex.lookietalkie.lsmp.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static stubs.lsmp.LsmpServer.map;
import static stubs.lsmp.LsmpServer.md5;

import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
	private final LSMPClient client = LSMPClient.getInstance();
	private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Records each callback as {name, arguments...}. */
	private final LSMPClientEvent events = (LSMPClientEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { LSMPClientEvent.class }, (proxy, method, args) -> {
				Object[] call = new Object[args.length + 1];
				call[0] = method.getName();
				System.arraycopy(args, 0, call, 1, args.length);
				calls.add(call);
				return null;
			});

	@Before
	public void setUp() throws Exception {
		server = new LsmpServer(0, 0, 0);
		server.addUser("alice", "pw-a", "Alice");
		server.addUser("bob", "pw-b", "Bob");
		server.start();
	}

	@After
	public void tearDown() {
		client.disconnect(null, 0, 0);
		server.stop();
	}

	/** Initializes the client for the server's plain or TLS port and connects. */
	private void connect(boolean tls) {
		InitializationObject init = new InitializationObject();
		init.setClientEvent(events);
		init.setContext(RuntimeEnvironment.getApplication());
		init.setLsmpServerAddress("127.0.0.1");
		init.setLsmpServerPort(tls ? server.getTlsPort() : server.getPort());
		init.setSocketSecurity(tls);
		client.initialize(init);
		assertTrue(client.connect("device-1", "device-user", "1", "", "", null, 0, 0));
		Object[] connected = await("onConnectResponse");
		assertEquals(client.getSessionId(), connected[2]);
	}

	private void login() throws Exception {
		connect(false);
		client.authOnly("alice", "pw-a", null, 0, 0);
		assertEquals("alice", await("onAuthOnlyResponse")[2]);
	}

	/** Runs the main looper until the named callback has come, and returns it. */
	private Object[] await(String name) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (calls) {
				for (Object[] call : calls) {
					if (call[0].equals(name)) {
						calls.remove(call);
						return call;
					}
				}
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("no " + name);
		return null;
	}

	/** The second user: a plain socket speaking the server's frames. */
	private static final class Peer {
		final Socket socket;
		final DataInputStream in;
		String sessionId = "";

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
			fields.put("sessionId", sessionId);
			socket.getOutputStream().write(LsmpServer.write(cmd, 1, fields, "", (byte) 99, extra));
		}

		/** Skips other frames (presence and the like) up to the next one of this command. */
		Frame expect(int cmd) throws Exception {
			while (true) {
				Frame f = LsmpServer.read(in);
				if (f.cmd == cmd) {
					return f;
				}
			}
		}
	}

	@Test
	public void userChatsWithSecondUserThroughServer() throws Exception {
		login();
		Peer bob = new Peer(server.getPort(), "bob", "pw-b");

		// room: invite, the other side accepts
		client.inviteChat(1, "bob", false, "", null, 0, 0);
		String chatId = (String) await("onInviteChatResponse")[2];
		assertEquals(chatId, bob.expect(-127).get("chatId"));
		bob.send(51, map("chatId", chatId, "chatType", "text"), null);
		Object[] accepted = await("onChatInviteAccepted");
		assertEquals(chatId, accepted[2]);
		assertEquals("bob", accepted[3]);

		// chat each way
		client.sendChatMessage(chatId, 1, "hello bob", "", 0, "", "", "", null, 0, 0);
		assertEquals(chatId, await("onSendChatMessageResponse")[2]);
		assertEquals("hello bob", bob.expect(-122).get("message"));
		bob.send(55, map("chatId", chatId, "chatType", "text", "chatMessage", "hi alice"), null);
		Object[] received = await("onChatMessageReceived");
		assertEquals("bob", received[3]);
		assertEquals("hi alice", received[9]);

		// custom message each way, the bytes as extra data (a slice of the caller's buffer)
		byte[] buffer = "--{\"k\":\"v\"}--".getBytes(StandardCharsets.UTF_8);
		client.sendCustomMessage("bob", "note", buffer, 2, buffer.length - 4);
		assertEquals("note", await("onSendCustomMessageResponse")[2]);
		Frame note = bob.expect(-11);
		assertEquals("alice", note.get("fromUserId"));
		assertEquals("{\"k\":\"v\"}", new String(note.extra, StandardCharsets.UTF_8));
		bob.send(-12, map("userId", "alice", "payload", "ping"), "pong".getBytes(StandardCharsets.UTF_8));
		Object[] ping = await("onCustomMessageReceived");
		assertEquals("bob", ping[2]);
		assertEquals("ping", ping[3]);
		assertArrayEquals("pong".getBytes(StandardCharsets.UTF_8), (byte[]) ping[4]);

		// contact
		client.addContact("bob", "Bobby", "", null, 0, 0);
		await("onAddContactResponse");
		client.getContactList(null, 0, 0);
		assertTrue(((String) await("onGetContactListResponse")[2]).contains("\"userId\":\"bob\",\"alias\":\"Bobby\""));

		// file up, then down again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = tmp.newFile("photo.jpg");
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 7);
		}
		Files.write(photo.toPath(), bytes);
		client.uploadFile(1, photo.getPath(), "up-1", "", "", "");
		Object[] uploaded = await("onUploadFileCompleted");
		assertEquals("up-1", uploaded[3]);
		assertEquals(bytes.length, uploaded[5]);
		File saved = new File(tmp.getRoot(), "down/photo.jpg");
		client.downloadFile(1, saved.getPath(), "down-1", (String) uploaded[7], "", "");
		assertEquals("down-1", await("onDownloadFileCompleted")[3]);
		assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

		// disconnect: the server answers and closes
		assertTrue(client.disconnect(null, 0, 0));
		await("onDisconnectResponse");
		assertEquals("E90002", await("onError")[2]);
		assertFalse(client.disconnect(null, 0, 0));
	}

	@Test
	public void wrongPasswordGetsError() throws Exception {
		connect(false);
		client.authOnly("alice", "pw-b", null, 0, 0);
		Object[] error = await("onError");
		assertEquals("E10004", error[2]);
		assertEquals(5, ((Bundle) error[4]).getInt("commandId"));
	}
}
