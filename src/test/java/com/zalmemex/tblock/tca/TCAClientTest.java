/*
 * Runs the TCAClient singleton against an in-process LSMP server stub that knows two users. setUp
 * starts the server, initializes the client with a recording listener, then connects and logs in
 * as alice. It waits for each response callback before making the next call. tearDown undoes all
 * of this, so the shared singleton starts clean in every test. The tests check a contact's JSON
 * entry, that a rejected invite or one sent after disconnect leaves no mediaInfo, and that the GMT
 * date string tracks the clock under daylight saving.
 */
package com.zalmemex.tblock.tca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalmemex.lookietalkie.lsmp.client.CallRecorder;

import stubs.lsmp.LsmpServer;

@RunWith(RobolectricTestRunner.class)
public class TCAClientTest {
	private LsmpServer server;
	/**
	 * The client is a process-wide singleton, so tearDown must uninitialize it or the next test
	 * would find it still set up.
	 */
	private final TCAClient client = TCAClient.getInstance();
	private final CallRecorder calls = new CallRecorder();
	private final TCAEventListener events = (TCAEventListener) calls.listener(TCAEventListener.class);

	@Before
	public void setUp() throws Exception {
		server = new LsmpServer(0, -1, 0);
		server.addUser("alice", "pw-a", "Alice");
		server.addUser("bob", "pw-b", "Bob");
		server.start();
		assertTrue(client.initialize(RuntimeEnvironment.getApplication(), events, "127.0.0.1", server.getPort(), false, ""));
		client.connect("device-1", "device-user", "", "", null, 0);
		await("onConnectResponse");
		// authOnly is sent only after the connect response has arrived.
		client.authOnly("alice", "pw-a", null, 0);
		await("onAuthOnlyResponse");
	}

	@After
	public void tearDown() {
		client.disconnect(null, 0);
		client.uninitialize();
		server.stop();
	}

	/**
	 * Blocks until the listener method with this name has been called; callers read the value they
	 * check from index 1 of the returned array.
	 */
	private Object[] await(String name) {
		return calls.await(name);
	}

	@Test
	public void contactIsAddedUnderItsNameWithNoGroup() throws Exception {
		assertTrue(client.addContact("bob", null, "Bobby", null, 0));
		await("onAddContactResponse");
		assertTrue(client.getContactList(null, 0));
		String contacts = (String) await("onGetContactListResponse")[1];
		// The contact list arrives as one JSON string; an alias given with no group shows up with
		// an empty groupId.
		assertTrue(contacts, contacts.contains("\"userId\":\"bob\",\"alias\":\"Bobby\",\"groupId\":\"\""));
	}

	@Test
	public void rejectedOrUnsentInviteLeavesNoSession() throws Exception {
		assertTrue(client.inviteChat(10, "bob", false, "", null, 0));
		String chatId = (String) await("onInviteChatResponse")[1];
		// as the LSMP client reports bob's rejection
		client.onChatInviteRejected("", chatId, "bob", "Bob", "", "", 0, null, 0, 0);
		assertNull(client.mediaInfo);

		client.disconnect(null, 0);
		assertEquals("E90002", await("onError")[1]); // the server has closed the connection
		// Once disconnected, inviteChat refuses at once and no media session is prepared.
		assertFalse(client.inviteChat(10, "bob", false, "", null, 0));
		assertNull(client.mediaInfo);
	}

	@Test
	public void gmtTimeCountsDaylightSaving() throws Exception {
		TimeZone local = TimeZone.getDefault();
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		// on any date one of the two is in daylight saving
		TimeZone.setDefault(berlin.inDaylightTime(new Date()) ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
		try {
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Parsing the string as GMT and comparing it with the epoch clock exposes a missed
			// daylight-saving hour: in a Berlin summer (UTC+2) a time built from the standard
			// offset alone would be 3,600,000 ms off, far past the 2000 ms allowed.
			long skew = gmt.parse(StringUtil.getCurGMTDate()).getTime() - System.currentTimeMillis();
			assertTrue(String.valueOf(skew), Math.abs(skew) < 2000);
		} finally {
			// The default zone is JVM-wide, so it is put back even when the assertion fails.
			TimeZone.setDefault(local);
		}
	}
}
