/*
 * Logs alice in through the stub gateway and relay, then joins bob to the same channel with a bare
 * PlayerController. It checks chat both ways with the in-app and launcher badges, the chat popup's
 * member, alarm and all-channel views, and bob's talk in alice's PTT history with playback. setUp
 * leaves both members started and counted before any test runs; tearDown stops bob's engine before
 * stopping every player and the servers. Each asynchronous effect is polled through
 * Screens.runUntil, which runs the main looper, with a timeout, rather than asserted at once.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.poa.core.listener.OnMessageReceivedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * Alice on the main screen and bob, a second member on the Lobby (the engine alone): chat both
 * ways with the badges, and bob's talk in alice's PTT history.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAndHistoryTest {
	final Context context = RuntimeEnvironment.getApplication();
	Gateway gateway;
	RelayServer relay;
	WalkieTalkie main;
	PlayerController bob;
	/** what bob's engine reports */
	final List<String> bobHeard = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// The gateway reads its setup from the JSON file and listens on the fixed GW_HTTP_PORT the
		// app is built against; the relay is opened on port 0 and linked to the gateway with
		// setRelay.
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
		main = LoginTest.login(Screens.open(new Intent(context, login.class)), "alice@airptt.example", "alice123");
		PTTContext alice = main.pttContext;
		// login returns as soon as the main activity opens, but the player starts later;
		// getChannelInfo below needs the started channel.
		assertTrue(Screens.runUntil(5000, () -> alice.playerIsStarted));

		// The relay is told to expect bob; "airptt" and "" are the same values set as bob's two
		// auth keys below.
		relay.expect("c1", "airptt", "", "bob", null);
		bob = new PlayerController(context);
		bob.setAuthKey1("airptt");
		bob.setAuthKey2("");
		bob.setOnMessageReceivedListener(new OnMessageReceivedListener() {
			public void onMessageReceived(String senderId, String senderName, String message) {
				bobHeard.add(senderName + ": " + message);
			}
		});
		ChannelInfoPacket lobby = alice.getChannelInfo();
		// Keeps alice's channel URL up to its '?' and appends bob's own query, so bob joins the
		// same channel under his own id; for example "…?UserID=alice…" becomes
		// "…?UserID=bob&UserName=Bob". chUrl must contain '?', since indexOf would return -1 and
		// substring would throw.
		bob.setDataSourceUri(lobby.chUrl.substring(0, lobby.chUrl.indexOf('?')) + "?UserID=bob&UserName=Bob");
		bob.prepare(null);
		bob.start(0);
		// The people count reading "2" is the sign that bob's join reached alice's screen.
		assertTrue(Screens.runUntil(5000, () -> main.textPeopleCount.getText().toString().equals("2")));
	}

	@After
	public void tearDown() throws Exception {
		bob.stop();
		bob.release();
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
		ShadowAudioTrack.resetTest();
	}

	/** The count of the last launcher badge broadcast. */
	int launcherBadge() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Takes the newest broadcast and gives -1 when it carries no badge_count; if nothing was
		// broadcast at all, get throws.
		return sent.get(sent.size() - 1).getIntExtra("badge_count", -1);
	}

	/** The play button's picture on the first history row: bt_play_stop playing, bt_play_normal not. */
	static int playIcon(ListView list) {
		// A null convertView makes the adapter build a fresh row from its current data, so the
		// icon reflects the play state at the time of the call.
		View row = list.getAdapter().getView(0, null, list);
		return shadowOf(((ImageView) row.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void chatReachesBobAndBobsMessageShowsWithTheBadges() throws Exception {
		// These statics are set before the popup opens and pick the view it starts in; the counts
		// asserted below (1, then 3 in alarm mode, then 4 for all channels) assume that starting
		// view.
		PlayerService.currentChannelChatViewing = true;
		PlayerService.channelAlarmMode = false;
		bob.sendMessage("hi alice");
		assertTrue(Screens.runUntil(5000, () -> main.textChatBadge.getVisibility() == View.VISIBLE));
		assertEquals("1", main.textChatBadge.getText().toString());
		assertEquals(1, launcherBadge());

		main.btnChat.performClick();
		CommonPopup chat = (CommonPopup) Screens.next(3000);
		// Opening the chat popup resets the launcher badge to 0.
		assertEquals(0, launcherBadge());
		ListView list = (ListView) chat.findViewById(R.id.list_msg);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("hi alice", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_message_receiver)).getText().toString());
		assertTrue(((TextView) chat.findViewById(R.id.edit_chat)).isEnabled());

		((TextView) chat.findViewById(R.id.edit_chat)).setText("hello bob");
		chat.findViewById(R.id.btn_send).performClick();
		// bob's listener formats each message as "senderName: message", so alice's text arrives as
		// "Alice: hello bob".
		assertTrue(Screens.runUntil(5000, () -> bobHeard.contains("Alice: hello bob")));
		// The second row is alice's own sent message, added after "hi alice".
		assertTrue(Screens.runUntil(2000, () -> list.getAdapter().getCount() == 2));
		// Hands the popup's result to the main screen as a cancel, which is what makes it hide the
		// chat badge.
		shadowOf(main).receiveResult(chat.getIntent(), android.app.Activity.RESULT_CANCELED, null);
		assertFalse(main.textChatBadge.getVisibility() == View.VISIBLE);

		// the member view: present/total and the names
		chat.findViewById(R.id.btn_member).performClick();
		// The title shows present/total members: both of the 2 known members are connected.
		assertEquals(chat.getString(R.string.member_title) + " (2/2)", ((TextView) chat.findViewById(R.id.text_chat_title)).getText().toString());
		assertEquals("Alice\nBob", ((TextView) chat.findViewById(R.id.text_member_list)).getText().toString());
		chat.findViewById(R.id.btn_member).performClick();

		// alarm mode adds bob's join; all channels add a chat of another one
		ChatDBHelper helper = ChatDBHelper.getInstance(context, 6);
		// A chat row on another channel, c2, is present only in the all-channel view; it turns 3
		// rows into 4 below.
		helper.insertChat(helper.getWritableDatabase(), "other:1", "c2", "lee", "Lee", "elsewhere", 0, 3L);
		chat.findViewById(R.id.btn_alarm_mode).performClick();
		ListView alarms = (ListView) chat.findViewById(R.id.list_msg);
		// 3 rows: the two chat messages plus bob's join, which is listed first.
		assertEquals(3, alarms.getAdapter().getCount());
		assertEquals("Bob joined", ((TextView) alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.text_message_system_user)).getText().toString());
		chat.findViewById(R.id.btn_only_chat).performClick();
		assertEquals(4, ((ListView) chat.findViewById(R.id.list_msg)).getAdapter().getCount());
		// After the all-channel view has been shown, no channel has unread chat left.
		assertEquals(0, helper.getBadgeCountOnAllChannel(helper.getReadableDatabase()));

		// input only while connected
		main.btnDisconnect.performClick();
		assertTrue(Screens.runUntil(3000, () -> !chat.findViewById(R.id.edit_chat).isEnabled()));
	}

	@Test
	public void bobsTalkIsListedInTheHistoryReadAllClearsTheBadgeAndTheRowPlays() throws Exception {
		// a phone's call volume (a muted player records nothing); the service starts as startService makes it
		PTTAudioManager.getInstance().getAudioManager().setStreamVolume(0, 5, 0);
		// Only creating the service runs its onCreate; here that is what
		// PlayerService.storage_path and the storage limit below rely on.
		Robolectric.buildService(PlayerService.class).create();
		// an older talk of 10 MB, the most the history may keep: the new talk pushes it out
		File old = new File(PlayerService.storage_path, "old.wav");
		old.getParentFile().mkdirs();
		java.io.RandomAccessFile big = new java.io.RandomAccessFile(old, "rw");
		// setLength gives the file exactly 10 × 1024 × 1024 bytes without writing data; with
		// maxStorageVal at 10 it already fills the whole allowance.
		big.setLength(10 * 1024 * 1024);
		big.close();
		PTTDBHelper helper = PTTDBHelper.getInstance(context, 7);
		helper.insertPtt(helper.getWritableDatabase(), "x:1", "c9", "s9", "2024-01-01", "u", "U", old.getPath(), "00:05:27", "2024-01-01 10:00:00");
		PlayerService.maxStorageVal = 10;
		// Feeds the recorder 16-bit little-endian PCM: a 500 Hz sine at amplitude 8000, assuming
		// 8000 samples per second. n counts samples across calls, so the wave stays continuous.
		// For example, n = 4 gives sin(π/2) = 1, s = 8000 = 0x1F40, and the bytes 0x40, 0x1F. The
		// 20 ms sleep paces reads the way a live recorder would. A trailing odd byte is left
		// unwritten.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int n;
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i + 1 < size; i += 2, n++) {
					short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * n / 8000.0));
					buffer[offset + i] = (byte) s;
					buffer[offset + i + 1] = (byte) (s >> 8);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		bob.requestChannelLock("");
		// bob takes the lock, and alice's context must reach status 1702 before the talk counts as
		// started.
		assertTrue(Screens.runUntil(3000, () -> main.pttContext.getCurrentLockStatus() == 1702));
		// A condition that never holds just runs the looper for about a second, so bob records
		// that much of the sine before unlocking.
		Screens.runUntil(1000, () -> false);
		bob.requestChannelUnlock();
		assertTrue(Screens.runUntil(3000, () -> main.textPttBadge.getVisibility() == View.VISIBLE));
		assertEquals("1", main.textPttBadge.getText().toString());
		assertEquals(1, launcherBadge());
		assertFalse(old.exists());

		main.btnPtt.performClick();
		CommonPopup history = (CommonPopup) Screens.next(3000);
		// A short looper run lets the popup fill its list.
		Screens.runUntil(200, () -> false);
		ListView unread = (ListView) history.findViewById(R.id.list_ptt);
		assertEquals(1, unread.getAdapter().getCount());
		assertEquals("Bob", ((TextView) unread.getAdapter().getView(0, null, unread).findViewById(R.id.text_locked_name)).getText().toString());

		history.findViewById(R.id.btn_read_all).performClick();
		assertTrue(Screens.runUntil(1000, () -> main.textPttBadge.getVisibility() != View.VISIBLE));
		assertEquals(0, launcherBadge());
		// the page is made again, read
		ListView list = (ListView) history.findViewById(R.id.list_ptt);
		// The row view is taken once and clicked three times; each icon check builds a new row
		// through playIcon.
		View row = list.getAdapter().getView(0, null, list);

		long[] energy = new long[1];
		// Sums the absolute 16-bit little-endian sample values written to any AudioTrack, so a
		// total above zero means non-silent audio was played. A one-element array is used because
		// the lambda cannot assign a local.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2)
				energy[0] += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		});
		row.findViewById(R.id.img_play).performClick();
		assertTrue(energy[0] > 0);
		assertEquals(R.drawable.bt_play_stop, playIcon(list));
		// a second press pauses, a third resumes
		row.findViewById(R.id.img_play).performClick();
		assertEquals(R.drawable.bt_play_normal, playIcon(list));
		row.findViewById(R.id.img_play).performClick();
		assertEquals(R.drawable.bt_play_stop, playIcon(list));

		// a talk of another channel (another day's folder) shows among all channels only
		helper.insertPtt(helper.getWritableDatabase(), "x:1", "c9", "s9", "2024-01-01", "u", "U", old.getPath(), "00:00:01", "2024-01-01 10:00:00");
		((RadioGroup) history.findViewById(R.id.radio_channel)).check(R.id.radio_all_channel);
		// With all channels selected, the pager holds one page per day folder: 2 here. The current
		// channel shows only its own page.
		assertEquals(2, ((ViewPager) history.findViewById(R.id.viewpager_history)).getAdapter().getCount());
		((RadioGroup) history.findViewById(R.id.radio_channel)).check(R.id.radio_current_channel);
		assertEquals(1, ((ViewPager) history.findViewById(R.id.viewpager_history)).getAdapter().getCount());
	}
}
