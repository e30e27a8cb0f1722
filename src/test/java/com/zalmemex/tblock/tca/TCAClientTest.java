package com.zalmemex.tblock.tca;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.lsmp.LsmpServer;

@RunWith(RobolectricTestRunner.class)
public class TCAClientTest {
	private LsmpServer server;
	private final TCAClient client = TCAClient.getInstance();
	private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Records each TCAClient event as {name, arguments...}. */
	private final TCAEventListener events = (TCAEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { TCAEventListener.class }, (proxy, method, args) -> {
				Object[] call = new Object[args.length + 1];
				call[0] = method.getName();
				System.arraycopy(args, 0, call, 1, args.length);
				calls.add(call);
				return null;
			});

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

	/** Runs the main looper until the named event has come, and returns it. */
	private Object[] await(String name) throws InterruptedException {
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
			Thread.sleep(10);
		}
		fail("no " + name + " in " + calls.size() + " events");
		return null;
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
