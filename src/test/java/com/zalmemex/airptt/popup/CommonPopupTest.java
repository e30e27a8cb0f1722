/*
 * Drives CommonPopup as an activity that Robolectric builds from an intent whose bundle carries
 * POPUP_TYPE. The tests open it with 17, 0, 5, 6 and 7 for the settings, server search, PTT
 * history, chat and language screens. setUp gives slot A a fixed server and channel, records every
 * what code sent to the main screen, and empties the ptt and chat tables so that each test sees
 * only its own rows. recordTalk writes a playable WAV file plus an unread history row. Timed
 * playback is checked by advancing the paused main looper with idle, while runUntil also sleeps in
 * real time for the test that talks to a gateway.
 */
package com.zalmemex.airptt.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.Gateway;

/**
 * The popup jobs of CommonPopup with the classes split out of it: a setting saved and shown
 * again, the PTT history (rows per folder, a row's playback and read mark, play-all), and the
 * chat list with its refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPopupTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The what codes that reach the main screen; the history test looks for 1200 after a row
	 * starts playing.
	 */
	private final List<Integer> mainScreen = new ArrayList<Integer>();
	private PTTContext pttContext;

	@Before
	public void setUp() {
		PTTAudioManager.getInstance().create(context);
		PTTContextManager.getInstance().create(context);
		// Slot A is made current so that getCurrentPTTContext and the popups all work on that
		// slot.
		PTTContextManager.getInstance().setCurrentPTTContext("A");
		PTTContextManager.getInstance().setWalkieTalkieHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mainScreen.add(msg.what);
			}
		});
		pttContext = PTTContextManager.getInstance().getCurrentPTTContext();
		ServerInfoPacket server = new ServerInfoPacket();
		server.serverId = "s1";
		// The host and port here are the same text that the history and chat rows below are stored
		// under.
		server.server_url = "rtsp://relay.test:5544/";
		pttContext.setServerInfo(server);
		ChannelInfoPacket channel = new ChannelInfoPacket();
		channel.chId = "ch1";
		channel.leader = "no";
		pttContext.setChannelInfo(channel);
		// The helpers are singletons whose tables outlive a single test, so both tables are
		// emptied first.
		PTTDBHelper.getInstance(context, 7).getWritableDatabase().delete("ptt", null, null);
		ChatDBHelper.getInstance(context, 6).getWritableDatabase().delete("chat", null, null);
		CommonPopup.channel_type = CommonPopup.CHANNEL_CURRENT;
	}

	private CommonPopup open(int type) {
		Bundle args = new Bundle();
		args.putInt(wtConst.POPUP_TYPE, type);
		Intent intent = new Intent(context, CommonPopup.class).putExtra(wtConst.BUNDLE, args);
		// setup() takes the activity through create, start and resume, so its views and lists
		// exist when it is returned.
		return Robolectric.buildActivity(CommonPopup.class, intent).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until done holds, while the app's threads talk to a server. */
	private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of 50 ms on the looper plus 50 ms of real sleep, about 5 s. It
		// returns the last check so that callers can assert on it.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/** A talk of one second at 8 kHz, stored unread in one folder of the current channel. */
	private String recordTalk(String name) throws Exception {
		// The file is a 44-byte header plus 16000 zero bytes. The format is PCM, mono, 8000 Hz, 16
		// bits, with byte rate 8000 × 2 = 16000 and block align 2, so the data lasts exactly one
		// second. The RIFF size is 36 + 16000.
		ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 16000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(16000);
		File file = new File(context.getFilesDir(), name + ".wav");
		FileOutputStream out = new FileOutputStream(file);
		out.write(wav.array());
		out.close();
		PTTDBHelper helper = PTTDBHelper.getInstance(context, 7);
		// The row is stored unread in folder 2024-05-01, with the talk's name used as both user id
		// and user name.
		helper.insertPtt(helper.getWritableDatabase(), "relay.test:5544", "ch1", "s1", "2024-05-01", name, name,
				file.getAbsolutePath(), "00:00:01", "2024-05-01 10:00:00");
		// pttBadge is set to the unread count so that the history test can see it drop to 0 once
		// playback marks the row read.
		PlayerService.pttBadge = helper.getBadgeCountOnAllChannel(helper.getReadableDatabase());
		return file.getAbsolutePath();
	}

	@Test
	public void moreSettingsSavePttButtonTypeAndSilentReconnectAndShowThemAgain() {
		pttContext.setChannelInfo(null); // opened while not joined to a channel
		CommonPopup popup = open(17);
		((RadioGroup) popup.findViewById(R.id.radio_group_ptt_button_type)).check(R.id.radio_group_ptt_button_type_toggle);
		// The value is kept from before the click, since btn_silent_on flips it and the popup
		// opened again must show the opposite.
		boolean silent = PlayerService.isSilentReconnect;
		popup.findViewById(R.id.btn_silent_on).performClick();
		popup.finish();

		// After finish, the toggle choice reads back as pttButtonType 2.
		assertEquals(2, PlayerService.pttButtonType);
		CommonPopup again = open(17);
		assertEquals(R.id.radio_group_ptt_button_type_toggle, ((RadioGroup) again.findViewById(R.id.radio_group_ptt_button_type)).getCheckedRadioButtonId());
		assertEquals(!silent, CommonPopup.loadSilentState(again));

		// "auto" is stored as press and hold.
		((RadioGroup) again.findViewById(R.id.radio_group_ptt_button_type)).check(R.id.radio_group_ptt_button_type_auto);
		assertEquals(1, CommonPopup.loadPttButtonType(again));
	}

	@Test
	public void serverSearchShowsNoticesFindsByNameAndReturnsThePickedServer() throws Exception {
		Gateway gateway = new Gateway(0, new File("stubs/gateway.json"));
		try {
			// Server search asks the gateway at this URL; its configuration lists two servers.
			pttContext.getPTTInfo().fullUrl = "http://127.0.0.1:" + gateway.getPort();
			CommonPopup popup = open(0);
			ExpandableListView list = (ExpandableListView) popup.findViewById(R.id.list_server);
			assertTrue(runUntil(() -> popup.serverListAdapter.getGroupCount() == 2));

			// The demo server's notice opens in a notification popup and is then kept as read.
			popup.serverListAdapter.getGroupView(0, false, null, list).findViewById(R.id.img_notification).performClick();
			Intent notice = shadowOf(popup).getNextStartedActivity();
			assertEquals("Welcome to the demo server", notice.getBundleExtra(wtConst.BUNDLE).getString("POPUP_NOTI_CONTENT"));
			// The read mark is saved as the server id and notice number joined by a comma, and
			// isServerNotiRead agrees with it.
			assertTrue(PlayerService.loadServerNotiReadMap(popup).contains("s1,1"));
			assertTrue(popup.isServerNotiRead("s1", 1));

			// Search stays disabled until text is typed into the name field.
			assertTrue(!popup.btnSearch.isEnabled());
			((EditText) popup.findViewById(R.id.edit_name_search)).setText("secure");
			assertTrue(popup.btnSearch.isEnabled());
			popup.btnSearch.performClick();
			// Searching for "secure" leaves one server, s2.
			assertTrue(runUntil(() -> popup.serverListAdapter.getGroupCount() == 1));

			popup.serverListAdapter.getGroupView(0, false, null, list).performClick();
			// Picking a server finishes with RESULT_OK and returns its ServerInfoPacket under
			// SERVER_INFO in the RESULT bundle.
			assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
			Bundle result = shadowOf(popup).getResultIntent().getBundleExtra(wtConst.RESULT);
			assertEquals("s2", ((ServerInfoPacket) result.getParcelable("SERVER_INFO")).serverId);
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void historyRowPlaysItsTalkAndIsMarkedRead() throws Exception {
		String path = recordTalk("kim");
		CommonPopup popup = open(5);
		// idle(0) runs the tasks already due without moving the clock, so the folder lists get
		// filled.
		idle(0);

		// Folder 0 is the only folder, 2024-05-01, and holds the single talk.
		ListView list = (ListView) popup.pttListViews.get(0);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("kim", ((TextView) row.findViewById(R.id.text_locked_name)).getText().toString());

		row.findViewById(R.id.img_play).performClick();
		idle(0);
		View playing = list.getAdapter().getView(0, null, list);
		// The played row's button now shows the stop drawable.
		assertEquals(R.drawable.bt_play_stop, shadowOf(((ImageView) playing.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId());
		PTTDBHelper helper = PTTDBHelper.getInstance(context, 7);
		// Starting playback marks the row read in the database, zeroes the static badge and sends
		// 1200 to the main screen.
		assertEquals(0, helper.getBadgeCountOnAllChannel(helper.getReadableDatabase()));
		assertEquals(0, PlayerService.pttBadge);
		assertTrue(mainScreen.contains(1200));

		// Paused and resumed twice, the row still has its 500 ms left (1500 ms less the second played).
		for (int i = 0; i < 4; i++)
			row.findViewById(R.id.img_play).performClick();
		// The four clicks end in a resumed state, so after 400 ms the row is still playing.
		idle(400);
		View resumed = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.bt_play_stop, shadowOf(((ImageView) resumed.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId());

		// The row's end message stops it.
		idle(2000);
		View ended = list.getAdapter().getView(0, null, list);
		// Once the talk has finished, the button returns to the normal play drawable.
		assertEquals(R.drawable.bt_play_normal, shadowOf(((ImageView) ended.findViewById(R.id.img_play)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void playAllPlaysTheRowsInTurnThenStops() throws Exception {
		String first = recordTalk("kim");
		String second = recordTalk("lee");
		CommonPopup popup = open(5);
		idle(0);

		popup.findViewById(R.id.btn_play_all).performClick();
		// Play-all starts with the first row recorded and its AudioTrack playing.
		assertEquals(first, popup.pttFilePath);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, popup.audioTrack.getPlayState());
		// paused and resumed twice, the first row still has its 500 ms left
		for (int i = 0; i < 4; i++)
			popup.findViewById(R.id.btn_play_all).performClick();
		// Four clicks leave it resumed, and after 400 ms it is still on the first file.
		idle(400);
		assertEquals(first, popup.pttFilePath);

		// Advancing by the current talk's totalMillis moves play-all on to the second row.
		idle(popup.totalMillis);
		assertEquals(second, popup.pttFilePath);
		assertNotNull(popup.audioTrack);

		idle(popup.totalMillis);
		assertNull(popup.audioTrack);
		// After the last row, the track is released and the position returns to 0.
		assertEquals(0, popup.position);
	}

	@Test
	public void newTalkWhileHistoryIsOpenShowsInItsList() throws Exception {
		CommonPopup popup = open(5);
		idle(0);
		// Before any talk exists, the first folder has no list view.
		assertNull(popup.pttListViews.get(0));

		recordTalk("kim");
		// The new row only shows once 902 reaches the popup handler and the looper runs it.
		PTTContextManager.getInstance().getPopupHandler().sendEmptyMessage(902);
		idle(0);
		assertEquals(1, ((ListView) popup.pttListViews.get(0)).getAdapter().getCount());
	}

	@Test
	public void chatListShowsStoredMessagesAndTakesNewOnes() {
		ChatDBHelper helper = ChatDBHelper.getInstance(context, 6);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertChat(db, "relay.test:5544", "ch1", "u2", "lee", "hello", 0, 1L);
		PlayerService.currentChannelChatViewing = true;
		// These statics are set before the popup opens, because the chat screen reads them when it
		// starts.
		PlayerService.channelAlarmMode = false;

		CommonPopup popup = open(6);
		ListView list = (ListView) popup.findViewById(R.id.list_msg);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("hello", ((TextView) row.findViewById(R.id.text_message_receiver)).getText().toString());
		// A received message fills the receiver view, and the sender layout is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.layout_sender).getVisibility());

		helper.insertChat(db, "relay.test:5544", "ch1", "u2", "lee", "again", 0, 2L);
		// 9103 reloads the list from the table, and while the chat is viewed the new row is marked
		// read, leaving the badge at 0.
		PTTContextManager.getInstance().getPopupHandler().sendEmptyMessage(9103);
		idle(0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(0, helper.getBadgeCountOnAllChannel(db));
	}

	@Test
	public void languageListReturnsThePickedIndex() {
		CommonPopup popup = open(7);
		ListView list = (ListView) popup.findViewById(R.id.list_language);
		// Clicking row 2 closes the popup with RESULT_OK and the picked index in the RESULT extra;
		// the default -1 would show that the extra is missing.
		list.getAdapter().getView(2, null, list).performClick();

		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals(2, shadowOf(popup).getResultIntent().getIntExtra(wtConst.RESULT, -1));
	}
}
