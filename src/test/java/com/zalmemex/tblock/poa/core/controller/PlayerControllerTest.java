/*
 * Tests PlayerController against a stub relay server on loopback. setUp registers two users for
 * channel ch1, feeds the shadowed microphone a 500 Hz tone in real time, and adds the absolute
 * value of every sample written to any AudioTrack into playedEnergy. player() configures each
 * controller with the auth keys, codec, sample rate and an rtsp URI, routes every listener to one
 * Events object and prepares it; start() then joins. Events turns each callback into a line of
 * text and waits for a prefix; tearDown stops every player, closes the relay and resets the audio
 * shadow.
 */
package com.zalmemex.tblock.poa.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.AudioRecord;

import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.VideoInfo;
import com.zalmemex.tblock.poa.core.listener.*;
import com.zalmemex.tblock.poa.exception.PoaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

import stubs.relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
	private RelayServer relay;
	private final List<PlayerController> players = new ArrayList<PlayerController>();
	/**
	 * volatile so the test thread sees the sums written by the audio-data listener.
	 */
	private volatile long playedEnergy;

	@Before
	public void setUp() throws Exception {
		relay = new RelayServer(0);
		// The arguments match what player() sends: the channel, key 1, key 2, UserID and OTP. A
		// join that differs in any of them is refused with E0030, as the refusal test shows.
		relay.expect("ch1", "airptt", "pw", "alice", "111");
		relay.expect("ch1", "airptt", "pw", "bob", "222");
		// The microphone: a 500 Hz tone, delivered in real time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample counter persists across reads, so the sine continues smoothly from one
			// buffer to the next.
			int n;
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2, n++) {
					// Amplitude 8000 at 500 Hz over 8000 samples a second gives 16 samples per
					// period. Each sample is written as 16-bit little-endian PCM, low byte first.
					short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * n / 8000.0));
					buffer[offset + i] = (byte) s;
					buffer[offset + i + 1] = (byte) (s >> 8);
				}
				// The 20 ms pause per read paces the source like a live microphone.
				sleep(20);
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// The low byte is masked while the high byte keeps its sign, decoding the signed
			// little-endian sample; for example the bytes 0x40 and 0x1F give 8000.
			for (int i = 0; i + 1 < data.length; i += 2) playedEnergy += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		});
	}

	@After
	public void tearDown() throws Exception {
		// Stops every player this test made, including ones already stopped.
		for (PlayerController p : players) p.stop();
		relay.close();
		ShadowAudioTrack.resetTest();
	}

	/**
	 * Join counts rise as players arrive, for example "joined bob bob 2". Alice's 30 s lock must
	 * reach both players, and her audio must reach bob. Bob's lock request is refused while alice
	 * holds the lock, and it reports her as the holder.
	 */
	@Test
	public void twoPlayersJoinTalkAndLeave() {
		Events a = new Events(), b = new Events();
		PlayerController alice = start("alice", "111", a);
		a.await("started");
		a.await("joined alice alice 1");
		PlayerController bob = start("bob", "222", b);
		a.await("joined bob bob 2");
		b.await("joined bob bob 2");

		alice.setLockTOTSec(30);
		alice.requestChannelLock("here");
		a.await("locked true alice alice here 30");
		b.await("locked true alice alice here 30");
		// The fields are track, codec and origin, in the order Events.add receives them.
		b.await("rendered 1 5 1");
		assertTrue(playedEnergy > 0);

		bob.requestChannelLock("there");
		b.await("locked false alice alice here 30");

		alice.requestChannelUnlock();
		b.await("unlocked alice");
		alice.requestChannelLeave();
		b.await("leaved alice alice 1");
		alice.stop();
		a.await("stopped");
		assertEquals(Controller.STATE_IDLE, alice.getState());
		assertEquals(Controller.STATE_STARTED, bob.getState());
	}

	/**
	 * A wrong OTP, an unknown user or a wrong key 2 makes start() throw E0030. The first two are
	 * also reported to the error listener, and the player stays PREPARED.
	 */
	@Test
	public void joinWithWrongKeyOrOtpIsRefused() {
		for (String uri : new String[] { "ch1?UserID=alice&OTP=999", "ch1?UserID=carol&OTP=111" }) {
			Events a = new Events();
			PlayerController p = player(uri, a);
			try {
				p.start(0);
				fail("joined with " + uri);
			} catch (PoaException e) {
				assertEquals("E0030", e.getErrorObject().code);
			}
			a.await("error E0030");
			assertEquals(Controller.STATE_PREPARED, p.getState());
		}
		Events a = new Events();
		PlayerController p = player("ch1?UserID=alice&OTP=111", a);
		p.setAuthKey2("wrong");
		try {
			p.start(0);
			fail("joined with a wrong channel password");
		} catch (PoaException e) {
			assertEquals("E0030", e.getErrorObject().code);
		}
	}

	/**
	 * A second join as alice makes the first player report the duplicate and stop; the new one
	 * joins with count 2, which bob sees too.
	 */
	@Test
	public void secondLoginOfSameUserEndsTheFirst() {
		Events first = new Events(), second = new Events(), b = new Events();
		start("alice", "111", first);
		first.await("joined alice alice 1");
		start("bob", "222", b);
		b.await("joined bob bob 2");
		start("alice", "111", second);
		first.await("duplicated");
		first.await("stopped");
		second.await("joined alice alice 2");
		b.await("joined alice alice 2");
	}

	/**
	 * A message with nobody else in the channel gives E0032, and one sent after stop() gives
	 * E0029. "custom 7 3" is the code and the payload length.
	 */
	@Test
	public void textAndCustomMessagesReachTheOthers() {
		Events a = new Events(), b = new Events();
		PlayerController alice = start("alice", "111", a);
		alice.sendMessage("alone");
		a.await("error E0032");
		start("bob", "222", b);
		a.await("joined bob bob 2");
		alice.sendMessage("hello bob");
		b.await("message alice alice hello bob");
		alice.sendCustomMessage((byte) 7, new byte[] { 1, 2, 3 }, "bob");
		b.await("custom 7 3");
		alice.stop();
		alice.sendMessage("gone");
		a.await("error E0029");
	}

	/**
	 * With a 1 s TOT the lock ends by itself. Muted bob still receives the data but renders none,
	 * so no sample energy is played.
	 */
	@Test
	public void lockEndsAtItsTotAndMutedPlayerRendersNothing() {
		Events a = new Events(), b = new Events();
		PlayerController alice = start("alice", "111", a);
		PlayerController bob = start("bob", "222", b);
		b.await("joined bob bob 2");
		bob.setMute(true);
		alice.setLockTOTSec(1);
		alice.requestChannelLock("");
		b.await("received");
		b.await("unlocked alice");
		assertFalse(b.has("rendered"));
		assertEquals(0, playedEnergy);
	}

	/**
	 * Group flow: create, invite, accept, notify and ack. Then a group lock whose SDP names speex
	 * at 8000 Hz, a refused second lock, and a bye that unlocks and ends the group.
	 */
	@Test
	public void groupCallInvitesLocksAndPlaysAsGroupAudio() {
		Events a = new Events(), b = new Events();
		PlayerController alice = start("alice", "111", a);
		PlayerController bob = start("bob", "222", b);
		b.await("joined bob bob 2");
		alice.requestCreateGroup();
		a.await("created alice 1 200");
		alice.requestInviteGroup("bob", 1);
		b.await("invited bob alice 1");
		a.await("inviteResponse alice bob 1 200");
		bob.responseInviteGroup("alice", 1, 200, "ok");
		a.await("notify alice 1 1 bob");
		a.await("ack alice bob 1 ok 200");
		alice.requestGroupLock(1, "here");
		b.await("groupLocked bob alice alice m=audio 0 RTP/AVP 97\r\na=rtpmap:97 speex/8000 here");
		b.await("rendered 1 5 2");
		bob.requestGroupLock(1, "");
		b.await("groupLockFail bob alice 1");
		alice.requestByeGroup(1);
		b.await("groupUnlocked bob alice 1");
		b.await("bye alice 1");
	}

	/**
	 * The socket timeout is set before start(). Once a keep-alive has come, closing the relay must
	 * give E0033 and stop the player.
	 */
	@Test
	public void keepAliveIsAnsweredAndLostConnectionEndsTheSession() throws Exception {
		Events a = new Events();
		PlayerController alice = player("ch1?UserID=alice&OTP=111", a);
		alice.setRtspSocketSoTimeOut(400);
		alice.start(0);
		a.await("keepAlive");
		relay.close();
		a.await("error E0033");
		a.await("stopped");
	}

	private PlayerController start(String user, String otp, Events events) {
		// start() adds UserName to the URI; player() takes the channel and its query string as
		// given.
		PlayerController p = player("ch1?UserID=" + user + "&UserName=" + user + "&OTP=" + otp, events);
		p.start(0);
		return p;
	}

	private PlayerController player(String channel, Events e) {
		PlayerController p = new PlayerController(RuntimeEnvironment.getApplication());
		players.add(p);
		p.setAuthKey1("airptt");
		p.setAuthKey2("pw");
		p.setSendMediaCodec("05");
		p.setSendAudioSampleRate(8000);
		p.setDataSourceUri("rtsp://127.0.0.1:" + relay.getPort() + "/" + channel);
		p.setOnStartedListener(e);
		p.setOnStoppedListener(e);
		p.setOnErrorListener(e);
		p.setOnChannelJoinedListener(e);
		p.setOnChannelLeavedListener(e);
		p.setOnChannelLockedListener(e);
		p.setOnChannelUnlockedListener(e);
		p.setOnTrackDataRenderedListener(e);
		p.setOnTrackDataReceivedListener(e);
		p.setOnMessageReceivedListener(e);
		p.setOnCustomMessageReceivedListener(e);
		p.setOnKeepAliveReceivedListener(e);
		p.setOnLeavedByDuplicatedChannelLoginListener(e);
		p.setOnGroupListener(e);
		p.setOnGroupLockListener(e);
		// prepare(null) runs before any start(), and the player is listed for tearDown.
		p.prepare(null);
		return p;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** Every listener call as a line of text. */
	static class Events implements OnStartedListener, OnStoppedListener, OnErrorListener, OnChannelJoinedListener,
			OnChannelLeavedListener, OnChannelLockedListener, OnChannelUnlockedListener, OnTrackDataRenderedListener,
			OnTrackDataReceivedListener, OnMessageReceivedListener, OnCustomMessageReceivedListener,
			OnKeepAliveReceivedListener, OnLeavedByDuplicatedChannelLoginListener, OnGroupListener, OnGroupLockListener {
		/**
		 * Guarded by this object's monitor; lines are never removed, so an await also matches an
		 * earlier line.
		 */
		final List<String> lines = new ArrayList<String>();

		synchronized void add(Object... parts) {
			StringBuilder line = new StringBuilder();
			// Joins the parts with single spaces: ("joined", "bob", "bob", 2) gives "joined bob
			// bob 2".
			for (Object part : parts) line.append(line.length() == 0 ? "" : " ").append(part);
			lines.add(line.toString());
			notifyAll();
		}

		/**
		 * A prefix match, so "rendered" matches any rendered line whatever its fields are.
		 */
		synchronized boolean has(String prefix) {
			for (String line : lines) if (line.startsWith(prefix)) return true;
			return false;
		}

		synchronized void await(String prefix) {
			// A 5 s deadline. wait(100) releases the monitor so that callbacks on other threads
			// can add lines, and notifyAll in add() wakes it early.
			long end = System.currentTimeMillis() + 5000;
			while (!has(prefix)) {
				if (System.currentTimeMillis() > end) fail("no \"" + prefix + "\" in " + lines);
				try {
					wait(100);
				} catch (InterruptedException e) {
					fail();
				}
			}
		}

		public void onStarted(long v, long a, long m, VideoInfo videoInfo, AudioInfo audioInfo) { add("started"); }
		public void onStopped() { add("stopped"); }
		public void onError(String code, String message) { add("error", code, message); }
		public void onChannelJoined(String id, String name, int count, int session) { add("joined", id, name, count); }
		public void onChannelLeaved(String id, String name, int count, int session) { add("leaved", id, name, count); }
		public void onChannelLocked(boolean ok, String id, String name, String location, int tot) { add("locked", ok, id, name, location, tot); }
		public void onChannelUnlocked(String id, String name) { add("unlocked", id, name); }
		/**
		 * The overloads without origin or track record nothing; only the longer ones at 991 and
		 * 993 add lines.
		 */
		public void onTrackDataRendered(int t, int codec, byte[] buf, int off, int len, long d) { }
		public void onTrackDataRendered(int t, int codec, byte[] buf, int off, int len, long d, int origin) { add("rendered", t, codec, origin); }
		public void onTrackDataReceived(int t, byte[] data, int off, int len, long ts) { }
		public void onTrackDataReceived(int t, byte[] data, int off, int len, long ts, int track) { add("received", t, len); }
		public void onMessageReceived(String id, String name, String message) { add("message", id, name, message); }
		public void onCustomMessageReceived(byte code, byte[] message, int length) { add("custom", code, length); }
		public void onKeepAliveReceived() { add("keepAlive"); }
		public void onLeavedByDuplicatedChannelLogin() { add("duplicated"); }
		/**
		 * Group callbacks are recorded under short names with only the fields the tests compare.
		 */
		public void OnAck(String receiver, String requestId, String name, int group, String reason, int response, String tmp) { add("ack", receiver, requestId, group, reason, response); }
		public void OnCanceled(String caller, String callee, String name, int group) { add("canceled", caller, callee, group); }
		public void OnInvited(String callee, String caller, String name, int group) { add("invited", callee, caller, group); }
		public void OnNotify(String receiver, int group, int code, String id, String name) { add("notify", receiver, group, code, id); }
		public void OnReponseCancel(String caller, String callee, int group, int code, String data) { add("cancelResponse", caller, callee, group, code); }
		public void OnResponseBye(String id, String name, int group) { add("bye", id, group); }
		public void OnResponseCreateGroup(String id, String name, int group, int code, String data) { add("created", id, group, code); }
		public void OnResponseInvite(String caller, String callee, int group, int code, String data) { add("inviteResponse", caller, callee, group, code); }
		public void OnFailLockGroup(String receiver, String id, String name, int group) { add("groupLockFail", receiver, id, group); }
		public void OnLockedGroup(String receiver, String id, String name, String sdp, String location, String time, int group) { add("groupLocked", receiver, id, name, sdp, location); }
		public void OnUnlockedGroup(String receiver, String id, String name, int group) { add("groupUnlocked", receiver, id, group); }
		public void OnResponseGroupLockInfo(String receiver, String id, String name, String sdp, String location, String time, int code, int group) { add("lockInfo", receiver, id, code); }
	}
}
