/*
 * Robolectric tests for the player service, each built and created in setUp. The audio manager is
 * created first, and a main-looper handler is installed as the walkie-talkie handler so that every
 * message sent to it records its what code in mainScreen. Tests drive the service through its
 * static methods, its serviceHandler, broadcasts and shadowed system services. They then call
 * idle() so that posted work and callbacks run before the assertions. tearDown destroys the
 * service and clears the shared handler.
 */
package com.zalmemex.airptt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zalmemex.airptt.activity.NotificationEventActivity;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.packet.StmChannelConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the what codes in arrival order. JUnit makes a new test instance per method, so each
	 * test starts with an empty list.
	 */
	private final List<Integer> mainScreen = new ArrayList<Integer>();
	private ServiceController<PlayerService> controller;
	private PlayerService service;

	@Before
	public void setUp() {
		PTTAudioManager.getInstance().create(app);
		// The handler is bound to the main looper, so nothing lands in mainScreen until idle()
		// runs the queued messages.
		PTTContextManager.getInstance().setWalkieTalkieHander(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mainScreen.add(msg.what);
			}
		});
		// create() runs only onCreate; the service is neither started nor bound.
		controller = Robolectric.buildService(PlayerService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		// The handler is held by the shared context manager, so it is cleared here; otherwise a
		// later test's messages would go into this instance's list.
		PTTContextManager.getInstance().setWalkieTalkieHander(null);
	}

	private void idle() {
		// Runs every task queued on the main looper, including shadow-delivered listener calls and
		// handler messages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void upgradeIsNeededOnlyBelowTheMinimumVersionAndMustOnlyWhenTheServerSaysSo() {
		// The manifest's versionName is 1.0.0.
		assertTrue(PlayerService.isNeedUpgrade(app, "1.0.1"));
		assertTrue(PlayerService.isNeedUpgrade(app, "1.0.0.1"));
		assertTrue(PlayerService.isNeedUpgrade(app, "1.10"));
		assertFalse(PlayerService.isNeedUpgrade(app, "1.0"));
		assertFalse(PlayerService.isNeedUpgrade(app, "0.9.12"));
		assertFalse(PlayerService.isNeedUpgrade(app, ""));

		// isMustAppUpgrade is true only when upgrade is "must" and the minimum is above the
		// installed version: 2.0 with select is false, 2.0 with must is true, and 1.0.0 with must
		// is false.
		StmChannelConfig config = new StmChannelConfig();
		config.provisionInfoPacket.minAppVersion = "2.0";
		config.provisionInfoPacket.upgrade = "select";
		assertFalse(service.isMustAppUpgrade(config));
		config.provisionInfoPacket.upgrade = "must";
		assertTrue(service.isMustAppUpgrade(config));
		config.provisionInfoPacket.minAppVersion = "1.0.0";
		assertFalse(service.isMustAppUpgrade(config));
	}

	@Test
	public void aPhoneCallBlocksTalkAndItsHangUpGivesItBack() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// An off-hook call sets both calling flags but must not send 11100 yet; only the move back
		// to idle at 216 clears the flags and sends it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertTrue(PlayerService.isCalling);
		assertTrue(PTTAudioManager.getInstance().isCalling());
		assertFalse(mainScreen.contains(11100));

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertFalse(PlayerService.isCalling);
		assertFalse(PTTAudioManager.getInstance().isCalling());
		assertTrue(mainScreen.contains(11100));
	}

	@Test
	public void theNotificationCarriesTheTitleTheMainScreenSendsAndOpensTheApp() {
		// Message 9032 carries the title string as its obj; the service posts it under
		// notification id 100.
		service.serviceHandler.sendMessage(Message.obtain(null, 9032, "Server - Channel"));
		idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(100);
		assertEquals("Server - Channel", shadowOf(notification).getContentTitle());
		// Touching it brings the app to the front.
		assertEquals(NotificationEventActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void headsetPlugAndUnplugReachTheMainScreen() {
		// The two broadcasts with state 1 and then 0 must arrive as 11101 and then 11102. The size
		// check proves that no other message reached the main screen.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertEquals(2, mainScreen.size());
		assertEquals(11101, (int) mainScreen.get(0));
		assertEquals(11102, (int) mainScreen.get(1));
	}

	@Test
	public void gpsOnFollowsThePositionAndGpsOffForgetsIt() {
		// The permissions, the enabled GPS provider and the high-accuracy flag are set before
		// message 201 starts location updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PlayerService.bLocationHighAccuracy = true;
		service.serviceHandler.sendEmptyMessage(201);
		idle();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5);
		location.setLongitude(127.0);
		shadowOf(lm).simulateLocation(location);
		idle();
		// Delta 0.0 asks for the exact simulated latitude.
		assertEquals(37.5, PlayerService.lastLocation.getLatitude(), 0.0);

		// Message 200 stops the updates and must null the shared last location.
		service.serviceHandler.sendEmptyMessage(200);
		idle();
		assertNull(PlayerService.lastLocation);
		// The flag is static, so it is set back to false for the other tests.
		PlayerService.bLocationHighAccuracy = false;
	}

	@Test
	public void clearAllDataWipesLoginAndChatButKeepsTheDataFormatVersion() {
		// commit() writes synchronously, so clearAllData sees both keys.
		app.getSharedPreferences("WalkieTalkie_DATA", 0).edit().putInt("DATA_FORMAT_VERSION", 2).putString("tmp_userId", "a@b").commit();
		ChatDBHelper chat = ChatDBHelper.getInstance(app, 6);
		chat.insertChat(chat.getWritableDatabase(), "gw:8080", "ch1", "u2", "Two", "hello", 0, 1L);

		PlayerService.clearAllData(app, true);

		assertEquals(2, app.getSharedPreferences("WalkieTalkie_DATA", 0).getInt("DATA_FORMAT_VERSION", 0));
		assertFalse(app.getSharedPreferences("WalkieTalkie_DATA", 0).contains("tmp_userId"));
		// The helper is fetched again after the wipe before the badge count is read.
		chat = ChatDBHelper.getInstance(app, 6);
		assertEquals(0, chat.getBadgeCountOnAllChannel(chat.getReadableDatabase()));
	}
}
