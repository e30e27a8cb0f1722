/*
 * Runs one slot, the manager's current context, through login, channel join and the channel lock
 * against a local Gateway and RelayServer. The handler installed in setUp copies every message
 * sent to the main screen into received. await scans that list while idling the main looper, so
 * the tests assert on which what codes arrive and in what order they wait for them. login only
 * fills the PlayerService fields and the slot's full IP, then starts findServerUsingIP; each test
 * does its own waiting. The lock test adds a second member by driving a bare PlayerController
 * straight against the relay.
 */
package com.zalmemex.airptt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.poa.core.listener.OnChannelLockedListener;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * A slot logging in through the gateway stand-in and talking on the media relay, as the main
 * screen drives it (requestServerLogin, then the lock buttons).
 */
@RunWith(RobolectricTestRunner.class)
public class PTTContextTest {
	Gateway gateway;
	RelayServer relay;
	PTTContext ctx;
	/** what codes reaching the main screen's handler */
	final List<Message> received = new ArrayList<Message>();

	@Before
	public void setUp() throws Exception {
		relay = new RelayServer(0);
		gateway = new Gateway(0, new File("stubs/gateway.json"));
		gateway.setRelay(relay);
		PTTContextManager.getInstance().create(RuntimeEnvironment.getApplication());
		PTTContextManager.getInstance().setWalkieTalkieHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the delivered Message after
				// handleMessage returns, which would clear its fields.
				received.add(Message.obtain(msg));
			}
		});
		// After create, the manager's current context is the slot that every test drives.
		ctx = PTTContextManager.getInstance().getCurrentPTTContext();
	}

	@After
	public void tearDown() throws Exception {
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
	}

	/** Runs the main looper until a message what arrives, and returns it. */
	Message await(int what) throws Exception {
		// Up to 200 rounds run all due main-looper tasks without moving the clock, then scan the
		// whole list, sleeping 25 ms in between, which is about 5 s in all. The first match in
		// arrival order is returned, so messages left from earlier steps also match; tests clear
		// received when they need a fresh one.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received) {
				if (m.what == what)
					return m;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no message " + what + " in " + received);
	}

	/** What WalkieTalkie.requestServerLogin does for a login by IP. */
	void login(String userId, String password) {
		PlayerService.requestUserId = userId;
		PlayerService.requestUserPwdHashed = PTTStaticFunction.getEncryptPassword(password);
		PlayerService.requestUserIp = "127.0.0.1";
		// The domain is emptied because this login goes by IP; unknownServerAnswers404 uses the
		// domain path instead.
		PlayerService.requestUserDomain = "";
		ctx.getPTTInfo().setFullIp(PTTHttpClient.getURL("127.0.0.1", String.valueOf(gateway.getPort())));
		ctx.findServerUsingIP(5);
	}

	@Test
	public void loginByIpGetsServerAndChannelsAndJoins() throws Exception {
		login("alice@airptt.example", "alice123");
		await(5);
		// After 5 and then 0 have arrived, the server info, the channel list and the user name are
		// already filled.
		await(0);
		assertEquals("AirPTT Demo", ctx.getServerInfo().server_name);
		// The gateway's configuration gives three channels, and the slot lands on the Lobby.
		assertEquals(3, ctx.getStmConfig().channelInfoList.size());
		assertEquals("Lobby", ctx.getChannelInfo().chName);
		assertEquals("Alice", ctx.getUserName());
		await(1105);
		assertTrue(ctx.playerIsStarted);
		// Alice is the only member on the channel, so the player count string is "1".
		assertEquals("1", ctx.playerInfo.getDisplayPlayerCountString());
	}

	@Test
	public void wrongPasswordAnswersE00004() throws Exception {
		login("alice@airptt.example", "nope");
		Message fail = await(-1);
		// The failure message carries arg1 0, the HTTP status 401 in arg2, and the response body
		// in obj, which parses to error code E00004.
		assertEquals(0, fail.arg1);
		assertEquals(401, fail.arg2);
		assertEquals("E00004", PTTParserManager.getInstance().parserErrorInfo((String) fail.obj).code);
	}

	@Test
	public void unknownServerAnswers404() throws Exception {
		PlayerService.requestUserId = "dave@nowhere.example";
		// The domain path uses localhost and the real gateway port, with a user id on a domain
		// that the gateway does not know.
		ctx.getPTTInfo().setFullDoamin(PTTHttpClient.getURL("localhost", String.valueOf(gateway.getPort())));
		ctx.findServerUsingDomain(5);
		Message fail = await(-1);
		assertEquals(5, fail.arg1);
		// For this path the failure has arg1 5 and HTTP status 404.
		assertEquals(404, fail.arg2);
	}

	@Test
	public void otpChannelJoinsWithTheIssuedOtp() throws Exception {
		login("alice@airptt.example", "alice123");
		await(1105);
		// Cleared so that the await(1105) below cannot match the 1105 from the first join.
		received.clear();
		// Channel number "2" is the OTP channel; joining it produces 4 before 1105.
		ctx.setChannelInfo(ctx.findChannelFromChNo("2"));
		ctx.startChannel();
		await(4);
		await(1105);
		assertTrue(ctx.playerIsStarted);
	}

	@Test
	public void lockIsGrantedThenAnotherMembersLockIsRefused() throws Exception {
		login("alice@airptt.example", "alice123");
		await(1105);
		ctx.sendChannelLock(0, -1);
		// The status is already 1701 when sendChannelLock returns; it changes to 1703 once 1122
		// arrives.
		assertEquals(1701, ctx.getCurrentLockStatus());
		await(1122);
		assertEquals(1703, ctx.getCurrentLockStatus());
		// captureAudioEnabled is private in PlayerController, so it is read by reflection. The
		// loop below polls it for about 2 s, 100 rounds of 20 ms, while running the main looper.
		java.lang.reflect.Field f = PlayerController.class.getDeclaredField("captureAudioEnabled");
		f.setAccessible(true);
		for (int i = 0; i < 100 && !f.getBoolean(ctx.player.getController()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// the microphone is on once the lock beep has ended
		assertTrue(f.getBoolean(ctx.player.getController()));

		// bob joins the same channel with the engine alone and asks for the lock alice holds
		relay.expect("c1", "airptt", "", "bob", null);
		final List<String> bobLocks = new ArrayList<String>();
		PlayerController bob = new PlayerController(RuntimeEnvironment.getApplication());
		bob.setAuthKey1("airptt");
		bob.setAuthKey2("");
		bob.setOnChannelLockedListener(new OnChannelLockedListener() {
			public void onChannelLocked(boolean success, String lockerId, String lockerName, String location, int totSec) {
				bobLocks.add(success + " " + lockerId);
			}
		});
		ChannelInfoPacket lobby = ctx.getChannelInfo();
		// The Lobby's URL is cut at its first '?' and given bob's own query. chUrl must contain
		// '?', since indexOf would otherwise return -1 and substring would throw.
		bob.setDataSourceUri(lobby.chUrl.substring(0, lobby.chUrl.indexOf('?')) + "?UserID=bob&UserName=Bob");
		// Cleared so that the 1124 awaited below arrives after bob has started.
		received.clear();
		bob.prepare(null);
		bob.start(0);
		await(1124);
		bob.requestChannelLock("");
		// Waits up to about 2 s for bob's listener to report an answer.
		for (int i = 0; i < 100 && bobLocks.isEmpty(); i++)
			Thread.sleep(20);
		// Bob is refused, with success false and alice shown as the one holding the lock.
		assertEquals("[false alice@airptt.example]", bobLocks.toString());

		received.clear();
		ctx.sendChannelUnLock(0, -1);
		// A fresh 1123 follows the unlock, and the status returns to 1705.
		await(1123);
		assertEquals(1705, ctx.getCurrentLockStatus());
		// Bob was built outside the manager, so tearDown's requestPlayerStopAll does not cover him
		// and he is stopped and released here.
		bob.stop();
		bob.release();
	}
}
