/*
 * Drives the TCAController and TCAAVChatController singletons against an LSMP server stub and a
 * licence server stub. setUp clears LicenseClient's cached instance so each test makes a fresh
 * licence request, then starts both servers. tearDown disconnects, resets userPwdEncrypt,
 * uninitializes and stops both servers. One recorded listener implements all three listener
 * interfaces, so await can wait on any callback by name. The first test follows a video room from
 * connect and hashed-password auth through invite, local media and the licence refusal, to
 * leaving. The second checks that camera and orientation settings reach TCAClient and that a
 * remote-stream event is passed on.
 */
package com.zalmemex.tblock.tca.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zalmemex.lookietalkie.lsmp.client.CallRecorder;
import com.zalmemex.tblock.tca.TCAClient;
import com.zalmemex.tblock.tca.controller.listener.AVChatListener;
import com.zalmemex.tblock.tca.controller.listener.RTCEventListener;
import com.zalmemex.tblock.tca.controller.listener.TCAControllerListener;
import com.zalmemex.tblockrtc2.license.LicenseClient;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SurfaceViewRenderer;

import stubs.license.LicenseServer;
import stubs.lsmp.LsmpServer;

@RunWith(RobolectricTestRunner.class)
public class TCAControllerTest {
	private LsmpServer lsmpServer;
	private LicenseServer licenseServer;
	private final CallRecorder calls = new CallRecorder();
	/** The app's listener (as VideoPTTManager is all three). */
	private final Object listener = calls.listener(TCAControllerListener.class, AVChatListener.class, RTCEventListener.class);

	@Before
	public void setUp() throws Exception {
		// a new process: no licence answer cached yet
		Field instance = LicenseClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Setting the static field to null drops a licence answer cached by an earlier test.
		instance.set(null, null);
		licenseServer = new LicenseServer(LicenseServer.PORT);
		lsmpServer = new LsmpServer(0, -1, 0);
		lsmpServer.addUser("alice", "pw-a", "Alice");
		lsmpServer.start();
	}

	@After
	public void tearDown() {
		TCAController.getInstance().disconnect();
		TCAController.getInstance().setUserPwdEncrypt(false); // the LSMPClient singleton outlives the test
		TCAController.getInstance().uninitialize();
		lsmpServer.stop();
		licenseServer.stop();
	}

	private Object[] await(String name) {
		return calls.await(name);
	}

	@Test
	public void videoRoomAnnouncerIsStoppedByLicenceRefusal() throws Exception {
		TCAController controller = TCAController.getInstance();
		TCAAVChatController avChat = TCAAVChatController.getInstance();
		// NO_WRAP keeps Android's Base64 from appending a line break to the token.
		String token = Base64.encodeToString("app-1|key-1".getBytes("UTF-8"), Base64.NO_WRAP);
		assertTrue(controller.initialize(RuntimeEnvironment.getApplication(), (TCAControllerListener) listener, "127.0.0.1",
				lsmpServer.getPort(), false, token));
		controller.setUserPwdEncrypt(true);
		avChat.setAVChatListener((AVChatListener) listener);
		avChat.setRtcEventListener((RTCEventListener) listener);

		assertTrue(controller.connect("device-1", "device-user", "", "", null, 0));
		// Index 1 holds the error, so null means the connect succeeded.
		assertNull(await("onConnectionResponse")[1]);
		// with userPwdEncrypt the password goes in already hashed
		assertTrue(controller.auth("alice", LsmpServer.md5("pw-a"), null, 0));
		Object[] auth = await("onAuthRespons");
		assertNull(auth[1]);
		assertEquals("alice", auth[2]);

		assertTrue(avChat.inviteChat(11, "", null, 0));
		Object[] invited = await("onInviteChatResponse");
		assertNull(invited[1]);
		// The chat id comes back at index 2 and is needed later to leave the chat.
		String chatId = (String) invited[2];

		// local media and the offer start; the licence check runs meanwhile
		assertTrue(avChat.setVideoView("0", new SurfaceViewRenderer(RuntimeEnvironment.getApplication()), null));
		assertEquals("alice", await("onLocalStreamAdded")[2]);
		// Stats can be switched on while the media session still exists.
		assertTrue(avChat.getStats(true));

		// the licence server refuses: the app hears ERTC02 and the media session is gone
		assertEquals("ERTC02", ((ResultError) await("onError")[1]).errorCode);
		// Once the refusal has torn down the session, getStats returns false.
		assertFalse(avChat.getStats(true));

		assertTrue(avChat.leaveChat(chatId, 11, null, 0));
		assertEquals(chatId, await("onLeaveChatResponse")[2]);
	}

	@Test
	public void cameraTypeAndRemoteStreamConnectedGoWhereTheyAreNamed() throws Exception {
		assertTrue(TCAController.getInstance().initialize(RuntimeEnvironment.getApplication(), (TCAControllerListener) listener, "127.0.0.1",
				lsmpServer.getPort(), false, ""));
		TCAAVChatController.getInstance().setRtcEventListener((RTCEventListener) listener);
		TCAAVChatController.getInstance().setOrientation(1);
		TCAAVChatController.getInstance().setCameraType(0);
		// The values set through TCAAVChatController are read back from TCAClient, so the setters
		// forward to it.
		assertEquals(0, TCAClient.getInstance().getCameraType());
		assertEquals(1, TCAClient.getInstance().getOrientation());

		// as TBlockRtcController reports a receive-only session connected
		TCAClient.getInstance().onRemoteStreamConnected("alice");
		assertEquals("alice", await("onRemoteStreamConnected")[2]);
	}
}
