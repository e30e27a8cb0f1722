/*
 * Tests TBlockRtcController directly over the WebRTC stubs and a licence server stub, started once
 * for the class. The observer turns each callback into a "name arg" string on a blocking queue,
 * and the tests wait on these strings. Before each test, the cached LicenseClient is cleared and a
 * back and a front camera are registered. start() builds a controller whose renderer records
 * setMirror calls. One wait helper idles the main looper, which lets the licence answer arrive;
 * the other does not. The tests cover a send-only offer with its stats and camera switch, a
 * receive-only remote stream, a cached licence refusal, and stopping stats.
 */
package com.zalmemex.tblockrtc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;

import com.zalmemex.tblockrtc2.license.LicenseClient;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.SurfaceViewRenderer;

import stubs.license.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class TBlockRtcControllerTest {
	static LicenseServer licenseServer;

	/** Controller events as "name arg" strings. */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final TBlockRtcController.Observer observer = new TBlockRtcController.Observer() {
		// Offers and answers are queued as their type followed by the SDP, so an offer event
		// starts with "offer ".
		public void onLocalDescription(String sdpType, String sdp, String connectionId) { events.add(sdpType + " " + sdp); }
		public void onIceCandidate(IceCandidate candidate, String connectionId) { events.add("candidate " + connectionId); }
		public void onIceCandidateRemoved(LinkedList<IceCandidate> candidates, String connectionId) { }
		public void onLocalStreamConnected(String connectionId) { events.add("localConnected " + connectionId); }
		public void onLocalStreamAdded(MediaStream stream, String connectionId) { events.add("localAdded " + connectionId); }
		public void onRemoteStreamConnected(String connectionId) { events.add("remoteConnected " + connectionId); }
		public void onRemoteStreamAdded(MediaStream stream, String connectionId) { events.add("remoteAdded " + connectionId); }
		public void onLocalStreamRemoved(MediaStream stream, String connectionId) { }
		public void onRemoteStreamRemoved(MediaStream stream, String connectionId) { }
		public void onError(String errorCode, String message) { events.add("error " + errorCode); }
		public void onScreenShotCaptured(Bitmap bitmap, String connectionId) { }
		public void onStatUpdated(String stats) { events.add("stats " + stats); }
	};

	@BeforeClass
	public static void startLicenseServer() throws Exception {
		licenseServer = new LicenseServer(LicenseServer.PORT);
	}

	@AfterClass
	public static void stopLicenseServer() {
		licenseServer.stop();
	}

	/** Each test starts as a new process would: no licence answer cached yet. */
	@Before
	public void freshProcess() throws Exception {
		Field instance = LicenseClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Index 0 is the back camera and 1 the front. The Camera1Enumerator stub names them
		// "Camera 0" and "Camera 1" and reads their facing from these entries.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
	}

	/** The next event starting with prefix, running the main looper meanwhile; fails after 5 s. */
	String await(String prefix) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < deadline) {
			// Idling the main looper between polls lets work posted to the main thread, such as
			// handing over the licence answer, run. Events that do not match the prefix are
			// dropped.
			shadowOf(Looper.getMainLooper()).idle();
			String event = events.poll(20, TimeUnit.MILLISECONDS);
			if (event != null && event.startsWith(prefix)) {
				return event;
			}
		}
		throw new AssertionError("no " + prefix + " event");
	}

	TBlockRtcController start(TBlockRtcPeer.ClientType clientType) {
		TBlockRtcController controller = new TBlockRtcController(observer);
		controller.initialize(clientType, new TBlockRtcMediaConfiguration(), null, RuntimeEnvironment.getApplication(), "u1",
				new SurfaceViewRenderer(RuntimeEnvironment.getApplication()) {
					@Override
					public void setMirror(boolean mirror) {
						events.add("mirror " + mirror);
					}
				}, "app", "key");
		return controller;
	}

	@Test
	public void sendOnlySessionOffersH264ConnectsAndReportsStats() throws Exception {
		TBlockRtcController controller = start(TBlockRtcPeer.ClientType.SEND_ONLY);
		assertTrue(controller.isInitialized());
		controller.connect();

		// Waiting without the looper keeps the licence stub's refusal (see the refusal test) from
		// ending the session mid-test.
		String offer = awaitNoLooper("offer ");
		// H264 (payload 100) is moved to the front of the video section, which only sends.
		assertTrue(offer, offer.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96 98\r\n"));
		assertTrue(offer, offer.contains("a=sendonly"));

		// The answer carries an a=candidate line. With both descriptions set, the PeerConnection
		// stub then counts ICE as connected, and localConnected follows without
		// addRemoteIceCandidate.
		controller.setRemoteSessionDescription("answer", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=recvonly\r\n"
				+ "m=video 9 UDP/TLS/RTP/SAVPF 100\r\na=recvonly\r\na=candidate:1 1 udp 1 127.0.0.1 5000 typ host\r\n", "u1");
		assertEquals("localConnected u1", awaitNoLooper("localConnected"));

		assertTrue(controller.setStats(true));
		// Dropping the first 6 characters removes the "stats " prefix and leaves the JSON.
		JSONObject stats = new JSONObject(awaitNoLooper("stats ").substring(6));
		assertEquals("u1", stats.getString("SessionID"));
		// sendStats is itself a JSON string; 1280 is the capture width the stub capturer recorded
		// in startCapture.
		assertEquals("1280", new JSONObject(stats.getString("sendStats")).getString("VideoFrameWidthSent"));
		controller.setStats(false);

		// front (mirrored) to back; a stats tick already under way may still report after the clear
		events.clear();
		controller.switchCamera();
		// The stub capturer moves to the next name. From Camera 1, the front one, (1 + 1) % 2
		// gives Camera 0, the back one, so mirroring is turned off.
		assertEquals("mirror false", awaitNoLooper("mirror"));
	}

	@Test
	public void recvOnlySessionGetsTheRemoteStream() throws Exception {
		TBlockRtcController controller = start(TBlockRtcPeer.ClientType.RECV_ONLY);
		controller.connect();
		String offer = awaitNoLooper("offer ");
		assertFalse(offer, offer.contains("a=sendonly") || offer.contains("a=sendrecv"));

		controller.setRemoteSessionDescription("answer", "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 100\r\na=sendonly\r\n", "u1");
		// The answer has no candidate line, so ICE only connects once this candidate is added. The
		// sendonly video section has already raised the remote stream.
		controller.addRemoteIceCandidate(new IceCandidate("video", 0, "candidate:1 1 udp 1 127.0.0.1 5000 typ host"), "u1");
		String first = awaitNoLooper("remote");
		String second = awaitNoLooper("remote");
		// The two events may come in either order, so they are sorted before comparing;
		// remoteAdded sorts first because A precedes C.
		assertEquals("remoteAdded u1|remoteConnected u1", first.compareTo(second) < 0 ? first + "|" + second : second + "|" + first);
	}

	/** Like await, without running the main looper, so the licence answer stays queued. */
	String awaitNoLooper(String prefix) throws InterruptedException {
		// Each poll waits up to 5 s afresh, so the loop only gives up after 5 s with no event at
		// all, not after 5 s in total.
		for (String event = events.poll(5, TimeUnit.SECONDS); event != null; event = events.poll(5, TimeUnit.SECONDS)) {
			if (event.startsWith(prefix)) {
				return event;
			}
		}
		throw new AssertionError("no " + prefix + " event");
	}

	@Test
	public void licenceRefusalReachesObserverAndLaterSessionsAreRefusedAtOnce() throws Exception {
		start(TBlockRtcPeer.ClientType.SEND_ONLY);
		assertEquals("error ERTIM0401", await("error"));

		events.clear();
		TBlockRtcController second = start(TBlockRtcPeer.ClientType.SEND_ONLY);
		// poll does not wait. With the refusal cached, the second controller reports it during
		// initialize and stays uninitialized.
		assertEquals("error ERTIM0401", events.poll());
		assertFalse(second.isInitialized());
		second.switchCamera();
		assertEquals("error ERTIM0001", events.poll());
	}

	@Test
	public void unknownConnectionClosesNothingAndStoppedMediaEndsStats() throws Exception {
		TBlockRtcController controller = start(TBlockRtcPeer.ClientType.SEND_ONLY);
		// u2 is not the controller's connection id (u1), so nothing is closed and stats can still
		// be started afterwards.
		controller.closeInternal("u2");
		assertTrue(controller.setStats(true));
		controller.stopLocalMedia();
		// The peer field is private, so reflection is needed to check that stopLocalMedia cleared
		// its stats timer.
		Field peer = TBlockRtcController.class.getDeclaredField("peer");
		peer.setAccessible(true);
		assertNull(((TBlockRtcPeer) peer.get(controller)).statsTimer);
	}
}
