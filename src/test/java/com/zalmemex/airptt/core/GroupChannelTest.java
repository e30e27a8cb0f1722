/*
 * Drives a two-slot group call end to end against a local Gateway and RelayServer under
 * Robolectric. setUp passes 0 as each port and later reads the real gateway port with getPort. It
 * installs a main-looper handler that keeps only what 12002 in ends, then logs alice and bob in
 * one after the other. Each login blocks in await until that slot's controller reports state 1003.
 * The tests call group-channel methods on one slot and poll both slots with await, because the
 * answers come back on other threads and through the main looper.
 */
package com.zalmemex.airptt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalmemex.airptt.service.PlayerService;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * A group call between two members of a channel: alice in slot A, bob in slot B, both on the
 * Lobby through the gateway and media relay stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChannelTest {
	Gateway gateway;
	RelayServer relay;
	PTTContext alice, bob;
	/** group call ends told to the main screen */
	final List<Integer> ends = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		relay = new RelayServer(0);
		gateway = new Gateway(0, new File("stubs/gateway.json"));
		// The relay is attached before any login, since both logins below go through the gateway
		// and onto the relay.
		gateway.setRelay(relay);
		// The manager is created with the Robolectric application before the handler and the two
		// slots are taken from it.
		PTTContextManager.getInstance().create(RuntimeEnvironment.getApplication());
		PTTContextManager.getInstance().setWalkieTalkieHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only 12002 is recorded, so ends.size() counts those messages alone and other
				// codes reaching the handler are ignored.
				if (msg.what == 12002)
					ends.add(msg.what);
			}
		});
		alice = PTTContextManager.getInstance().getPTTContext("A");
		bob = PTTContextManager.getInstance().getPTTContext("B");
		login(alice, "alice@airptt.example", "alice123");
		login(bob, "bob@airptt.example", "bob123");
		// Set only after both logins; declinedOrAbsentMemberEndsTheCall clears it again so that
		// bob declines.
		PlayerService.isGroupAutoEnable = true;
	}

	@After
	public void tearDown() throws Exception {
		// The flag is a static on PlayerService, so it is reset here rather than left set for the
		// next test.
		PlayerService.isGroupAutoEnable = false;
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
	}

	/**
	 * Each of up to 200 rounds advances the paused main looper by 50 ms of looper time, checks
	 * done, then sleeps 25 ms of real time so the network threads can progress. This gives about
	 * 10 s of looper time and 5 s of real time before an AssertionError naming what.
	 */
	static void await(String what, BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		throw new AssertionError(what);
	}

	/** What WalkieTalkie.requestServerLogin does, then waits until the slot is on its channel. */
	void login(PTTContext ctx, String userId, String password) throws Exception {
		// These PlayerService fields are static and read by the login, so the second login must
		// not start before the first has joined, which the await below ensures.
		PlayerService.requestUserId = userId;
		PlayerService.requestUserPwdHashed = PTTStaticFunction.getEncryptPassword(password);
		PlayerService.requestUserIp = "127.0.0.1";
		ctx.getPTTInfo().setFullIp(PTTHttpClient.getURL("127.0.0.1", String.valueOf(gateway.getPort())));
		ctx.findServerUsingIP(5);
		// The null check on the controller comes first so that getState is never called on a
		// controller that does not exist yet.
		await(userId + " joins", () -> ctx.playerIsStarted && ctx.player.getController() != null && ctx.player.getController().getState() == 1003);
	}

	@Test
	public void inviteAcceptLockSeenByTheOtherAndByeEndsItOnBoth() throws Exception {
		assertTrue(alice.isEnableGroupCall());
		alice.getGroupChannel().invite("bob@airptt.example", "Bob");
		// Both conditions are needed: bob connected alone does not mean alice has left the
		// connecting state.
		await("bob accepts", () -> bob.getGroupChannel().isGroupChannelConnected() && !alice.getGroupChannel().getGroupChannelConnecting());
		assertTrue(alice.getGroupChannel().isGroupChannelConnected());
		// Each side records the other party: alice keeps the name she passed to invite, and bob
		// keeps alice's user id.
		assertEquals("Bob", alice.getGroupChannel().getGroupChannelName());
		assertEquals("alice@airptt.example", bob.getGroupChannel().getGroupChannelUserID());

		// alice's group lock: bob sees it and cannot take it; her talk time counts
		alice.sendChannelLock(0, -1);
		// The status is already 1706 right after sendChannelLock returns, before any answer from
		// the relay.
		assertEquals(1706, alice.getCurrentLockStatus());
		// Alice then moves from 1706 to 1708 while bob reads 1707 for the same lock.
		await("group lock", () -> alice.getCurrentLockStatus() == 1708 && bob.getCurrentLockStatus() == 1707);
		assertEquals("alice@airptt.example", bob.getLockerID());
		bob.sendChannelLock(0, -1);
		// Bob's own request leaves him at 1707 while alice still holds the lock.
		await("bob refused", () -> bob.getCurrentLockStatus() == 1707);
		await("talk time", () -> alice.groupTotCounting > 0);
		alice.sendChannelUnLock(0, -1);
		// The unlock brings both slots back to 1705.
		await("unlocked", () -> alice.getCurrentLockStatus() == 1705 && bob.getCurrentLockStatus() == 1705);

		alice.getGroupChannel().bye();
		// bye clears alice's side at once; bob only learns of it through the relay, hence the
		// await.
		assertFalse(alice.getGroupChannel().isGroupChannelConnected());
		await("bye reaches bob", () -> !bob.getGroupChannel().isGroupChannelConnected());
		// Bob's user id is reset to the empty string, not null.
		assertEquals("", bob.getGroupChannel().getGroupChannelUserID());
	}

	@Test
	public void declinedOrAbsentMemberEndsTheCall() throws Exception {
		// bob has group PTT off: he declines, and alice's call ends
		PlayerService.isGroupAutoEnable = false;
		alice.getGroupChannel().invite("bob@airptt.example", "Bob");
		// The first 12002 reaching the handler marks the declined invite.
		await("declined", () -> ends.size() == 1);
		// Alice must be neither connected nor still connecting after the decline.
		assertFalse(alice.getGroupChannel().isGroupChannelConnected() || alice.getGroupChannel().getGroupChannelConnecting());
		assertFalse(bob.getGroupChannel().isGroupChannelConnected());

		// nobody of that id on the channel
		alice.getGroupChannel().invite("dave@airptt.example", "Dave");
		// A second 12002 arrives for an id that no member of the channel has.
		await("not found", () -> ends.size() == 2);
		assertFalse(alice.getGroupChannel().isGroupChannelConnected());
		// The channel name given to invite is cleared back to "".
		assertEquals("", alice.getGroupChannel().getGroupChannelName());
	}
}
