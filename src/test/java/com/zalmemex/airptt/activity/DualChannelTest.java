/*
 * Runs the main screen in view mode 1, where slot A joins the Lobby and slot B, made current with
 * the dual-channel button, joins Team from the channel list. It checks that only the current slot
 * is heard, and that B's lock and unlock change both slots' lock status. It also checks that
 * stopOtherChannel ends B and makes A current again. Servers are started for each test; tearDown
 * puts the static PlayerService.viewMode back to 0, so later tests in the same process start in
 * single-channel mode.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.poa.core.controller.PlayerController;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/** View mode 1: slots A and B each on a channel of their own, talk following the switch. */
@RunWith(RobolectricTestRunner.class)
public class DualChannelTest {
	Gateway gateway;
	RelayServer relay;

	@Before
	public void startServers() throws Exception {
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
	}

	@After
	public void stopServers() throws Exception {
		PTTContextManager.getInstance().requestPlayerStopAll();
		PlayerService.viewMode = 0;
		gateway.stop();
		relay.close();
	}

	/** The clickable row around the label showing text. */
	static View row(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			while (!view.hasOnClickListeners())
				view = (View) view.getParent();
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = row(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static boolean muted(PTTContext ctx) throws Exception {
		// Reads PlayerController's private muted flag by reflection, from the controller behind
		// the slot's player.
		java.lang.reflect.Field f = PlayerController.class.getDeclaredField("muted");
		f.setAccessible(true);
		return f.getBoolean(ctx.player.getController());
	}

	@Test
	public void slotsAAndBJoinTheirChannelsAndTheSwitchMovesTalkToB() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// VIEW_MODE must be stored and loaded before login, so that the main screen builds the
		// dual layout checked below.
		context.getSharedPreferences(WalkieTalkie.SHARED_PREF_NAME, 0).edit().putInt("VIEW_MODE", 1).commit();
		// as IntroActivity starts
		WalkieTalkie.loadSharedPreference(context);
		WalkieTalkie main = LoginTest.login(Screens.open(new Intent(context, login.class)), "alice@airptt.example", "alice123");
		PTTContext a = main.pttContext;
		assertTrue(Screens.runUntil(5000, () -> a.playerIsStarted));
		assertEquals(View.VISIBLE, main.layoutC.getVisibility());
		assertEquals(View.VISIBLE, main.btnDualChannel.getVisibility());

		main.btnDualChannel.performClick();
		// After the switch, main.pttContext refers to slot B.
		PTTContext b = main.pttContext;
		assertEquals("B", b.ctxId);

		// B's channel list leaves out the Lobby, open in A
		main.btnChannelList.performClick();
		Activity list = Screens.next(3000);
		Screens.runUntil(300, () -> false);
		assertFalse(Screens.describe(list).contains("Lobby"));
		row(list.getWindow().getDecorView(), "Team").performClick();
		// Passes the list popup's result code and intent back to the main screen, which starts B
		// on the chosen channel.
		shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(Screens.runUntil(5000, () -> b.playerIsStarted));
		assertEquals("Team", b.getChannelInfo().chName);
		assertEquals("Lobby", a.getChannelInfo().chName);
		assertTrue(a.playerIsStarted);
		// A keeps playing but muted while B is the current slot.
		assertTrue(muted(a));
		assertFalse(muted(b));

		main.LockPress(0);
		// Pressing talk acts on the current slot B; A's status changes as well, to the value
		// checked next.
		assertTrue(Screens.runUntil(3000, () -> b.getCurrentLockStatus() == 1703));
		assertEquals(1705, a.getCurrentLockStatus());

		// back to one channel (view mode 0): B stops, A is current and heard again
		main.UnLockPress(0);
		assertTrue(Screens.runUntil(3000, () -> b.getCurrentLockStatus() == 1705));
		// Called directly, as leaving view mode would be; B's player stops and A becomes current
		// and unmuted.
		WalkieTalkie.stopOtherChannel();
		assertTrue(Screens.runUntil(3000, () -> !b.playerIsStarted));
		assertEquals("A", main.pttContext.ctxId);
		assertFalse(muted(a));
	}
}
