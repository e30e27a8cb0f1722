/*
 * Runs the main screen on a live channel: before each test a Gateway on the fixed gateway port, a
 * RelayServer on a free port and a created PlayerService are set up. The microphone reads a tone,
 * every buffer an AudioTrack plays is summed into heard, and each MediaPlayer created is kept in
 * beeps. join adds members that are bare PlayerControllers, whose rendered packets and seen locks
 * go into otherHeard and otherLocks. Tests press the lock button with raw touch events, send
 * broadcasts or set shadow services, then poll with Screens.runUntil for the screen, the lock
 * status or those counters. tearDown stops the joined members before the app's players, then the
 * service and the servers.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.poa.core.listener.OnTrackDataRenderedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * The main screen on a channel of the gateway and relay stand-ins, with a second member (bob)
 * that is the poa engine alone: talking and listening with the beeps, volume, ringer and speaker,
 * the login kept or ended, and the device around it (notification, phone call, headset button,
 * location).
 */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {
	final Application app = RuntimeEnvironment.getApplication();
	Gateway gateway;
	RelayServer relay;
	/**
	 * Only created here; destroyed in tearDown after the players have stopped.
	 */
	ServiceController<PlayerService> service;
	/**
	 * Every member join adds, stopped first in tearDown.
	 */
	final List<PlayerController> others = new ArrayList<PlayerController>();
	/**
	 * Filled by the create listener set in setUp; beeped searches it.
	 */
	final List<MediaPlayer> beeps = new ArrayList<MediaPlayer>();
	/** loudness the app's speaker played */
	volatile long heard;
	/** what the other members played, and the locks they saw ("lockerId location") */
	final AtomicInteger otherHeard = new AtomicInteger();
	/**
	 * Written from the lock listener while the test thread checks it, hence a copy-on-write list.
	 */
	final List<String> otherLocks = new java.util.concurrent.CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
		// Only onCreate runs, so the service exists before any screen logs in.
		service = Robolectric.buildService(PlayerService.class).create();
		// the microphone: a tone in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// The sample index carries over between reads, so the sine wave continues across
			// buffers.
			int n;

			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// Writes 16-bit little-endian samples two bytes at a time; size 6 gives 3 samples,
				// and an odd last byte is left unwritten while size is still returned.
				for (int i = 0; i + 1 < size; i += 2, n++) {
					// Amplitude 8000 and one period every 6π ≈ 18.85 samples; n = 3 gives
					// 8000·sin(1) ≈ 6731.
					short s = (short) (8000 * Math.sin(n / 3.0));
					buffer[offset + i] = (byte) s;
					buffer[offset + i + 1] = (byte) (s >> 8);
				}
				// The 20 ms pause paces reads like a real microphone instead of filling buffers as
				// fast as the loop runs.
				SystemClock.sleep(20);
				return size;
			}
		});
		// Sums the absolute value of each little-endian sample: bytes 0x00, 0xFF give -256 after
		// the high byte's sign extension, adding 256; heard stays 0 only while everything played
		// is silence.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2)
				heard += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		});
		// the beep sounds are half a second long
		for (int id : new int[] { R.raw.locked_by_me, R.raw.locked_by_someone, R.raw.unlocked, R.raw.closebeep })
			ShadowMediaPlayer.addMediaInfo(beep(id), new ShadowMediaPlayer.MediaInfo(500, 0));
		// the device's volume is up for the beeps (Robolectric starts each AudioManager at 0)
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0);
		// Each MediaPlayer the app creates is kept, so beeped can later see its data source and
		// state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(player));
	}

	@After
	public void tearDown() throws Exception {
		for (PlayerController p : others)
			p.stop();
		PTTContextManager.getInstance().requestPlayerStopAll();
		service.destroy();
		gateway.stop();
		relay.close();
		// Clears what setUp registered on ShadowAudioTrack, so a later test starts from a fresh
		// state.
		ShadowAudioTrack.resetTest();
		// A static flag, reset so the next test does not begin with auto-login requested.
		PlayerService.requestIsAutoLogin = false;
	}

	/** Logs alice in from the login screen and waits until the main screen shows her on Lobby. */
	WalkieTalkie loginAlice() throws Exception {
		WalkieTalkie main = LoginTest.login(Screens.open(new Intent(app, login.class)), "alice@airptt.example", "alice123");
		// A count of "1" means alice is alone on Lobby.
		assertTrue(Screens.runUntil(5000, () -> main.textPeopleCount.getText().toString().equals("1")));
		return main;
	}

	/** Another member joins Lobby with the engine alone (what it plays and the locks it sees are kept). */
	PlayerController join(String userId, String userName) throws Exception {
		// Registers on the relay the c1 join with keys "airptt" and "" that the controller below
		// presents.
		relay.expect("c1", "airptt", "", userId, null);
		PlayerController p = new PlayerController(app);
		p.setAuthKey1("airptt");
		p.setAuthKey2("");
		// Only the seven-argument callback counts packets; the six-argument one is left empty.
		p.setOnTrackDataRenderedListener(new OnTrackDataRenderedListener() {
			public void onTrackDataRendered(int t, int codec, byte[] buf, int off, int len, long d) {}

			public void onTrackDataRendered(int t, int codec, byte[] buf, int off, int len, long d, int origin) {
				otherHeard.incrementAndGet();
			}
		});
		// Each lock seen is stored as "lockerId location", the form the GPS test looks for.
		p.setOnChannelLockedListener((ok, lockerId, lockerName, location, tot) -> otherLocks.add(lockerId + " " + location));
		// Joins c1 on the relay's port, with the member's id and name in the query.
		p.setDataSourceUri("rtsp://127.0.0.1:" + relay.getPort() + "/c1?UserID=" + userId + "&UserName=" + userName);
		p.prepare(null);
		p.start(0);
		others.add(p);
		return p;
	}

	/**
	 * Zero times and coordinates are enough; the event goes straight to the view's touch handling.
	 */
	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * Builds the same resource URI form for setUp's media info and for beeped, so the two
	 * DataSources compare equal.
	 */
	DataSource beep(int res) {
		return DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + res));
	}

	/** The beep whose sound is res played (playing or completed). */
	boolean beeped(int res) {
		// A beep counts once started or completed; one created but never started does not.
		for (MediaPlayer p : beeps) {
			ShadowMediaPlayer s = shadowOf(p);
			if (beep(res).equals(s.getDataSource())
					&& (s.getState() == ShadowMediaPlayer.State.STARTED || s.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
				return true;
		}
		return false;
	}

	@Test
	public void pressTalksToTheChannelAndAnotherMembersTalkIsHeard() throws Exception {
		WalkieTalkie main = loginAlice();
		// After login the disconnect button's background comes from btn_connect_selector, compared
		// by resource id.
		assertEquals(shadowOf(main.getResources().getDrawable(R.drawable.btn_connect_selector)).getCreatedFromResId(),
				shadowOf(main.btnDisconnect.getBackground()).getCreatedFromResId());
		PlayerController bob = join("bob", "Bob");
		assertTrue(Screens.runUntil(5000, () -> main.textPeopleCount.getText().toString().equals("2")));
		// the volume dragged up (at 0 the channels are muted)
		shadowOf(main.seekVolume).getOnSeekBarChangeListener().onProgressChanged(main.seekVolume, 50, true);
		// A seek progress of 50 leaves stream 0 (voice call) at 5.
		assertEquals(5, main.audioManager.getStreamVolume(0));

		// bob talks: alice's press finds the channel locked by him, and she hears him
		bob.requestChannelLock("");
		assertTrue(Screens.runUntil(5000, () -> main.textLockerName.getText().toString().equals("Bob") && beeped(R.raw.locked_by_someone)));
		touch(main.btnLock, MotionEvent.ACTION_DOWN);
		touch(main.btnLock, MotionEvent.ACTION_UP);
		// While bob holds the channel, alice's press and release leave status 1702 and the button
		// disabled.
		assertEquals(1702, main.pttContext.getCurrentLockStatus());
		assertFalse(main.btnLock.isEnabled());
		// bob's engine reads the same tone source, so heard rising shows his talk played on
		// alice's speaker.
		assertTrue(Screens.runUntil(5000, () -> heard > 0));
		bob.requestChannelUnlock();
		assertTrue(Screens.runUntil(5000, () -> main.btnLock.isEnabled()));

		// alice holds the button: the lock is hers, the beep plays, then bob hears her
		touch(main.btnLock, MotionEvent.ACTION_DOWN);
		// Holding the button gives status 1703 and the locked_by_me beep; the release below gives
		// 1705.
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1703 && beeped(R.raw.locked_by_me)));
		assertTrue(Screens.runUntil(5000, () -> otherHeard.get() > 0));
		touch(main.btnLock, MotionEvent.ACTION_UP);
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1705));
	}

	@Test
	public void silentRingerMutesTheChannelAndTheSpeakerButtonSwitchesTheSpeaker() throws Exception {
		WalkieTalkie main = loginAlice();
		PlayerController bob = join("bob", "Bob");
		shadowOf(main.seekVolume).getOnSeekBarChangeListener().onProgressChanged(main.seekVolume, 50, true);
		main.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// Runs the ringer broadcast's handling before bob talks, so no audio slips through before
		// the mute.
		shadowOf(Looper.getMainLooper()).idle(); // the service mutes before bob talks
		bob.requestChannelLock("");
		assertTrue(Screens.runUntil(5000, () -> main.textLockerName.getText().toString().equals("Bob")));
		// Waits a full second on purpose, giving any unmuted audio time to reach heard.
		Screens.runUntil(1000, () -> false);
		assertEquals(0, heard);
		main.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		assertTrue(Screens.runUntil(5000, () -> heard > 0));

		// The speaker is on after login, and its button both turns it off and stores isSpeakerOn
		// false.
		assertTrue(main.audioManager.isSpeakerphoneOn());
		main.btnSpeaker.performClick();
		assertFalse(main.audioManager.isSpeakerphoneOn());
		assertFalse(app.getSharedPreferences("WalkieTalkie_DATA", 0).getBoolean("isSpeakerOn", true));
	}

	@Test
	public void theSameLoginOnAnotherDeviceEndsThisOneAndTheLoginScreenSaysWhy() throws Exception {
		WalkieTalkie main = loginAlice();
		// A member joining with alice's own id ends her session.
		join("alice@airptt.example", "Alice");
		assertTrue(Screens.next(5000) instanceof login);
		assertFalse(main.pttContext.playerIsStarted);
		// describe's text doubles as the failure message, naming the screen that appeared instead.
		String alert = Screens.describe(Screens.next(3000));
		assertTrue(alert, alert.contains(main.getString(R.string.WALKIETALKIE_356)));
	}

	@Test
	public void theAutoLoginChoiceLogsInAgainAtTheNextStart() throws Exception {
		login screen = (login) Screens.open(new Intent(app, login.class));
		screen.autoLoginCheck.setChecked(true);
		WalkieTalkie main = LoginTest.login(screen, "alice@airptt.example", "alice123");
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.playerIsStarted));
		// the app ends without logging out, and starts again
		PTTContextManager.getInstance().requestPlayerStopAll();
		assertTrue(Screens.runUntil(5000, () -> !main.pttContext.playerIsStarted));
		// Cleared so the relaunch logs in from what login saved, not from this static flag.
		PlayerService.requestIsAutoLogin = false;
		Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		WalkieTalkie again = (WalkieTalkie) Screens.next(3000);
		assertTrue(Screens.runUntil(5000, () -> again.textPeopleCount.getText().toString().equals("1")));
	}

	@Test
	public void theNotificationShowsTheChannelAfterLogin() throws Exception {
		loginAlice();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 100's title joins the server name and the channel name with " - ".
		assertEquals("AirPTT Demo - Lobby", shadowOf(shadowOf(nm).getNotification(100)).getContentTitle());
	}

	@Test
	public void aPhoneCallBlocksTalkAndItsHangUpGivesItBack() throws Exception {
		WalkieTalkie main = loginAlice();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		touch(main.btnLock, MotionEvent.ACTION_DOWN);
		// During an off-hook call the press leaves the status at 1705 at once, with no wait.
		assertEquals(1705, main.pttContext.getCurrentLockStatus());
		touch(main.btnLock, MotionEvent.ACTION_UP);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		touch(main.btnLock, MotionEvent.ACTION_DOWN);
		// Once the call state is idle, the same press takes the lock.
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1703));
	}

	static Intent headsetButton(int action) {
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
	}

	@Test
	public void theHeadsetButtonHeldTakesTheLockAndItsReleaseGivesItBack() throws Exception {
		WalkieTalkie main = loginAlice();
		// Hold mode: the button's down takes the lock and its up gives it back.
		PlayerService.isEarPhonePressHold = true;
		app.sendBroadcast(headsetButton(KeyEvent.ACTION_DOWN));
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1703));
		app.sendBroadcast(headsetButton(KeyEvent.ACTION_UP));
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1705));
	}

	@Test
	public void gpsOnInSettingsSendsThePositionWithTheLockAndTheLockersPositionIsShown() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Permissions and the network provider are set before login, so location can be read once
		// GPS is on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WalkieTalkie main = loginAlice();
		PlayerController bob = join("bob", "Bob");

		main.btnSettings.performClick();
		Activity settings = Screens.next(3000);
		settings.findViewById(R.id.btn_gps_on).performClick();
		// The screen after the GPS button is answered RESULT_OK, matched by its own intent.
		shadowOf(settings).receiveResult(Screens.next(3000).getIntent(), Activity.RESULT_OK, new Intent());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(37.5);
		here.setLongitude(127.0);
		shadowOf(lm).simulateLocation(here);
		// Not asserted; waits up to 5000 ms for the service to pick up the simulated position.
		Screens.runUntil(5000, () -> PlayerService.lastLocation != null);
		touch(main.btnLock, MotionEvent.ACTION_DOWN);
		// Alice's lock carries her position as "latitude|longitude", here 37.5|127.0.
		assertTrue(Screens.runUntil(5000, () -> otherLocks.contains("alice@airptt.example 37.5|127.0")));
		touch(main.btnLock, MotionEvent.ACTION_UP);
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.getCurrentLockStatus() == 1705));

		bob.requestChannelLock("35.2|129.1");
		// bob's "35.2|129.1" shows as "35N 129E" in the locker's location label.
		assertTrue(Screens.runUntil(5000, () -> main.textLockerLocation.getText().toString().equals("35N 129E")));
		// Google Play services are not on this device: the map asks for them
		main.textLockerLocation.performClick();
		assertEquals(main.getString(R.string.google_map_update), ShadowToast.getTextOfLatestToast());
	}
}
