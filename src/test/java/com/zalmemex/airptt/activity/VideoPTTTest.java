package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.lsmp.LsmpServer.map;
import static stubs.lsmp.LsmpServer.hex;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.video.VideoPTTManager;
import com.zalmemex.airptt.video.VideoPTTManager.CONNECTION_STATE;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.tca.TCAClient;
import com.zalmemex.tblockrtc2.license.LicenseClient;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stubs.gateway.Gateway;
import stubs.license.LicenseServer;
import stubs.lsmp.LsmpServer;
import stubs.relay.RelayServer;

/**
 * Video PTT from the main screen against the stand-ins: the announcer's room on the LSMP server,
 * its id on the channel to a second member, and the licence refusal ending the session.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPTTTest {
	static Gateway gateway;
	static RelayServer relay;
	static LicenseServer licence;
	static LsmpServer lsmp;
	WalkieTalkie main;
	/** bob on the channel (the engine alone): the custom messages he gets, as "code json" */
	PlayerController bob;
	final LinkedBlockingQueue<String> custom = new LinkedBlockingQueue<String>();
	/** bob on the LSMP server: a socket of his own, its session and the frames he gets */
	Socket socket;
	OutputStream out;
	String sid;
	final LinkedBlockingQueue<LsmpServer.Frame> frames = new LinkedBlockingQueue<LsmpServer.Frame>();

	@BeforeClass
	public static void startServers() throws Exception {
		gateway = new Gateway(0, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
		licence = new LicenseServer(LicenseServer.PORT);
		lsmp = new LsmpServer(26060, -1, 0);
		lsmp.start();
		gateway.setLsmp(lsmp);
		lsmp.addUser("bob", "bob-lsmp", "Bob");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		gateway.stop();
		relay.close();
		licence.stop();
		lsmp.stop();
	}

	/** Runs the main looper one task at a time until done holds, so nothing runs past that point. */
	static boolean stepUntil(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(2)) {
			if (done.getAsBoolean())
				return true;
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return false;
	}

	/**
	 * As a new process after a logout (no licence answer kept, video PTT not initialized, two
	 * cameras), alice logs in on the main screen; bob joins her channel and the LSMP server.
	 */
	@Before
	public void aliceAndBob() throws Exception {
		Field instance = LicenseClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		VideoPTTManager.getInstance().uninitialize();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		login screen = (login) Screens.open(new Intent(RuntimeEnvironment.getApplication(), login.class));
		screen.gwPort = String.valueOf(gateway.getPort());
		main = LoginTest.login(screen, "alice@airptt.example", "alice123");
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.playerIsStarted && main.btnVideo.getVisibility() == View.VISIBLE));

		relay.expect("c1", "airptt", "", "bob", null);
		bob = new PlayerController(RuntimeEnvironment.getApplication());
		bob.setAuthKey1("airptt");
		bob.setAuthKey2("");
		bob.setOnCustomMessageReceivedListener((code, message, length) -> custom.add(code + " " + new String(message, 0, length)));
		String chUrl = main.pttContext.getChannelInfo().chUrl;
		bob.setDataSourceUri(chUrl.substring(0, chUrl.indexOf('?')) + "?UserID=bob&UserName=Bob");
		bob.prepare(null);
		bob.start(0);
		assertTrue(Screens.runUntil(5000, () -> "2".equals(main.pttContext.playerInfo.getDisplayPlayerCountString())));

		socket = new Socket("127.0.0.1", lsmp.getPort());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		new Thread(() -> {
			try {
				while (true)
					frames.add(LsmpServer.read(in));
			} catch (Exception e) {
			}
		}).start();
		out = socket.getOutputStream();
		sid = lsmpRequest(1, map("sessionId", "")).get("sessionId");
		assertEquals(2, lsmpRequest(5, map("sessionId", sid, "userId", "bob", "userPwd", hex("SHA-512", sid + hex("SHA-512", "bob-lsmp")))).kind);
	}

	/** bob leaves; alice's process ends (later tests find no slots, as a new process). */
	@After
	public void bobLeaves() throws Exception {
		socket.close();
		bob.stop();
		PTTContextManager.getInstance().requestPlayerStopAll();
		Field instance = PTTContextManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** bob's request and the answer, the main looper standing still */
	LsmpServer.Frame lsmpRequest(int cmd, java.util.Map<String, String> fields) throws Exception {
		out.write(LsmpServer.write(cmd, 1, fields, "", (byte) 99, null));
		return frames.poll(5, TimeUnit.SECONDS);
	}

	/** the next frame bob gets, the main looper running meanwhile */
	LsmpServer.Frame lsmpEvent() {
		assertTrue(Screens.runUntil(5000, () -> !frames.isEmpty()));
		return frames.poll();
	}

	@Test
	public void announcerRoomReachesMemberAndLicenceRefusalEndsIt() throws Exception {
		main.btnVideo.performClick();
		assertEquals(View.VISIBLE, main.videoContainer.getVisibility());
		assertTrue(stepUntil(5000, () -> VideoPTTManager.getInstance().getConnectionState() == CONNECTION_STATE.onChatAnnouncer));
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(View.VISIBLE, main.btnSwitchCamera.getVisibility());
		main.btnSwitchCamera.performClick();
		assertEquals(0, TCAClient.getInstance().getCameraType()); // front (1) to back

		// the room id reaches bob on the channel, and the room is there on the LSMP server
		String start = custom.poll(5, TimeUnit.SECONDS);
		assertTrue(start, start.startsWith("2 "));
		String roomId = new JSONObject(start.substring(2)).getString("roomId");
		LsmpServer.Frame accepted = lsmpRequest(51, map("sessionId", sid, "chatId", roomId, "chatType", "video_one2many"));
		assertEquals(2, accepted.kind);
		assertEquals(roomId, accepted.get("chatId"));

		// the licence server refuses: the session ends, the room with it, and the channel is told
		assertTrue(Screens.runUntil(5000, () -> VideoPTTManager.getInstance().getConnectionState() == CONNECTION_STATE.disconnected
				&& main.videoContainer.getVisibility() == View.GONE));
		assertEquals(-120, lsmpEvent().cmd);
		String stop = custom.poll(5, TimeUnit.SECONDS);
		assertTrue(stop, stop.startsWith("3 "));
		assertEquals(roomId, new JSONObject(stop.substring(2)).getString("roomId"));

		// the main screen is as before
		assertEquals(null, VideoPTTManager.getInstance().getActiveVideoPTTChat(main.pttContext));
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(View.VISIBLE, main.btnVideo.getVisibility());
		// a moment later (the LSMP session closed), video is started again and ends the same way
		assertTrue(Screens.runUntil(5000, () -> !lsmp.onlineUsers().contains("alice@airptt.example")));
		Screens.runUntil(500, () -> false);
		main.btnVideo.performClick();
		assertEquals(View.VISIBLE, main.videoContainer.getVisibility());
		assertTrue(Screens.runUntil(5000, () -> main.videoContainer.getVisibility() == View.GONE));
		Screens.runUntil(500, () -> false);
		assertEquals(CONNECTION_STATE.disconnected, VideoPTTManager.getInstance().getConnectionState());
	}

	@Test
	public void memberGetsTheRoomIdAndWatchesUntilTheLicenceRefusal() throws Exception {
		String roomId = lsmpRequest(49, map("sessionId", sid, "chatType", "video_one2many", "userId", "", "chatId", "")).get("chatId");
		String json = new JSONObject().put("userId", "bob").put("userName", "Bob").put("to", "").put("roomId", roomId).toString();
		bob.sendCustomMessage((byte) 2, json.getBytes("UTF-8"), null);
		assertTrue(Screens.runUntil(5000, () -> main.imgVideoStart.getVisibility() == View.VISIBLE));

		main.btnVideo.performClick();
		assertEquals(View.VISIBLE, main.videoContainer.getVisibility());
		// alice joins bob's room (he is told), then the licence refusal ends her session
		LsmpServer.Frame joined = lsmpEvent();
		assertEquals(-125, joined.cmd);
		assertEquals("alice@airptt.example", joined.get("userId"));
		assertTrue(Screens.runUntil(5000, () -> VideoPTTManager.getInstance().getConnectionState() == CONNECTION_STATE.disconnected
				&& main.videoContainer.getVisibility() == View.GONE));
		assertEquals(-121, lsmpEvent().cmd);
		// bob's room is still offered until he stops it
		assertEquals(View.VISIBLE, main.imgVideoStart.getVisibility());
		bob.sendCustomMessage((byte) 3, json.getBytes("UTF-8"), null);
		assertTrue(Screens.runUntil(5000, () -> main.imgVideoStart.getVisibility() == View.GONE));
	}
}
