/*
 * Checks the path from the launcher intent through the intro screen to login and the main screen,
 * the server and channels shown there, and the toast on a wrong password. The gateway and relay
 * are started once for the class and shared by both tests. The static login helper is also used by
 * the other screen tests, which start their own servers.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static Gateway gateway;
	static RelayServer relay;

	@BeforeClass
	public static void startServers() throws Exception {
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
	}

	@AfterClass
	public static void stopServers() throws Exception {
		gateway.stop();
		relay.close();
	}

	/** Opens the login screen as the app does, types the id and password and presses login. */
	static WalkieTalkie login(Activity from, String userId, String password) throws Exception {
		// When given the login screen, it uses that screen; otherwise it waits up to 3 s for the
		// next started activity, which must be the login screen or the cast fails.
		login screen = (login) (from instanceof login ? from : Screens.next(3000));
		screen.userIdEdit.setText(userId);
		screen.passwordEdit.setText(password);
		screen.loginButton.performClick();
		// The main activity opens before authentication is answered, so even a wrong password
		// returns a WalkieTalkie here.
		return (WalkieTalkie) Screens.next(3000);
	}

	@Test
	public void introGoesToLoginAndLoginShowsTheServerAndItsChannels() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent opens the intro screen, which starts the login screen that login()
		// waits for.
		Activity intro = Screens.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		WalkieTalkie main = login(intro, "alice@airptt.example", "alice123");

		assertTrue(Screens.runUntil(5000, () -> main.textServerName.getText().toString().equals("AirPTT Demo")));
		assertEquals("Lobby", main.textChannelName.getText().toString());

		// the channel list, a CommonPopup whose layout is found by its number
		main.btnChannelList.performClick();
		Activity list = Screens.next(3000);
		// Runs the looper for half a second so the popup can load the channel list before its
		// texts are read.
		Screens.runUntil(500, () -> false);
		String shown = Screens.describe(list);
		assertTrue(shown, shown.contains("Lobby") && shown.contains("Team") && shown.contains("Private"));
	}

	@Test
	public void wrongPasswordShowsTheAuthenticationToast() throws Exception {
		Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), login.class));
		WalkieTalkie main = login(screen, "bob@airptt.example", "wrong");

		// The toast appears only after the gateway rejects the password, so it is polled for.
		assertTrue(Screens.runUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(main.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
	}
}
