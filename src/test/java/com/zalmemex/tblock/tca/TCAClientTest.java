package com.zalmemex.tblock.tca;

import static org.junit.Assert.assertTrue;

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
		client.authOnly("alice", "pw-a", null, 0);
		await("onAuthOnlyResponse");
	}

	@After
	public void tearDown() {
		client.disconnect(null, 0);
		client.uninitialize();
		server.stop();
	}

	private Object[] await(String name) {
		return calls.await(name);
	}

	@Test
	public void contactIsAddedUnderItsNameWithNoGroup() throws Exception {
		assertTrue(client.addContact("bob", null, "Bobby", null, 0));
		await("onAddContactResponse");
		assertTrue(client.getContactList(null, 0));
		String contacts = (String) await("onGetContactListResponse")[1];
		assertTrue(contacts, contacts.contains("\"userId\":\"bob\",\"alias\":\"Bobby\",\"groupId\":\"\""));
	}
}
