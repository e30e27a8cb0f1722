package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.packet.ProvisionInfoPacket;
import com.zalmemex.airptt.popup.TutorialLockInfoPopup;
import com.zalmemex.airptt.popup.TutorialServerInfoPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Util;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * The main screen after login: moving through the channels (previous/next, by number, a private
 * channel's password), a channel's notice, favourites, the tutorials, the provisioned logo and
 * the update popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelNavigationTest {
	final Context context = RuntimeEnvironment.getApplication();
	Gateway gateway;
	RelayServer relay;
	WalkieTalkie main;

	@Before
	public void login() throws Exception {
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
	}

	@After
	public void stopServers() throws Exception {
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
	}

	void signIn() throws Exception {
		main = LoginTest.login(Screens.open(new Intent(context, login.class)), "alice@airptt.example", "alice123");
		assertTrue(joined("Lobby"));
		// the service WalkieTalkie starts (Robolectric starts none by itself)
		Robolectric.buildService(PlayerService.class).create();
	}

	boolean joined(String channel) {
		return Screens.runUntil(5000, () -> main.pttContext.playerIsStarted && main.textChannelName.getText().toString().equals(channel));
	}

	View tutorial(Class<?> type) {
		for (int i = 0; i < main.popupContainer.getChildCount(); i++) {
			if (main.popupContainer.getChildAt(i).getClass() == type)
				return main.popupContainer.getChildAt(i);
		}
		return null;
	}

	/** Types text into the edit popup the main screen opened, presses OK and hands back the answer. */
	void answerEdit(String text) throws Exception {
		Activity popup = StartFlowTest.popup();
		((EditText) popup.findViewById(R.id.edit_twobutton_content)).setText(text);
		popup.findViewById(R.id.btn_ok).performClick();
		StartFlowTest.answer(main, popup);
	}

	@Test
	public void nextPreviousByNumberAndPrivateChannelWithItsPassword() throws Exception {
		signIn();
		// the lock-info tutorial comes with the first channel
		tutorial(TutorialLockInfoPopup.class).performClick();
		assertNull(tutorial(TutorialLockInfoPopup.class));
		assertFalse(WalkieTalkie.loadShowTutorialLockInfo(context));
		assertFalse(main.btnPrevChannel.isEnabled());
		main.btnNextChannel.performClick();
		assertTrue(joined("Team"));
		// Team's notice opens once; OK marks it read
		Activity notice = Screens.next(2000);
		assertEquals("Keep it short", notice.getIntent().getBundleExtra(wtConst.BUNDLE).getString("POPUP_NOTI_CONTENT"));
		notice.findViewById(R.id.btn_ok).performClick();
		assertTrue(main.pttContext.getChannelInfo().isRead);
		// the switch's own stop schedules no rejoin (silent reconnect on): the app stays on Team
		assertFalse(Screens.runUntil(2000, () -> main.pttContext.isRetry() || !main.pttContext.playerIsStarted));

		main.btnPrevChannel.performClick();
		assertTrue(joined("Lobby"));

		main.btnGoToChannel.performClick();
		answerEdit("9");
		assertEquals(main.getString(R.string.message_no_exist_channel), ShadowToast.getTextOfLatestToast());
		main.btnGoToChannel.performClick();
		answerEdit("3");
		// the private channel asks for its password first; one the relay refused is asked again
		answerEdit("0000");
		Screens.runUntil(2000, () -> false);
		assertFalse(main.pttContext.playerIsStarted);
		main.btnGoToChannel.performClick();
		answerEdit("3");
		answerEdit("1234");
		assertTrue(joined("Private"));

		// a stop nobody asked for rejoins
		relay.close();
		assertTrue(Screens.runUntil(2000, () -> main.pttContext.isRetry()));
	}

	@Test
	public void favouriteAddedOnOneChannelTakesTheUserBackToIt() throws Exception {
		signIn();
		main.btnFavorite.performClick();
		Activity favourites = StartFlowTest.popup();
		favourites.findViewById(R.id.btn_add).performClick();
		assertFalse(favourites.findViewById(R.id.btn_add).isEnabled());
		favourites.onBackPressed();
		StartFlowTest.answer(main, favourites);
		assertEquals(R.drawable.bt_favorite_on, shadowOf(main.btnFavorite.getBackground()).getCreatedFromResId());

		main.btnNextChannel.performClick();
		assertTrue(joined("Team"));
		Screens.next(2000).finish();
		main.btnFavorite.performClick();
		favourites = StartFlowTest.popup();
		Screens.runUntil(300, () -> false);
		DualChannelTest.row(favourites.getWindow().getDecorView(), "AirPTT Demo - Lobby").performClick();
		StartFlowTest.answer(main, favourites);
		assertTrue(joined("Lobby"));
	}

	@Test
	public void serverInfoTutorialShowsUntilClosed() throws Exception {
		relay.close(); // no channel starts, which would take the tutorial away
		main = LoginTest.login(Screens.open(new Intent(context, login.class)), "alice@airptt.example", "alice123");
		assertTrue(Screens.runUntil(3000, () -> tutorial(TutorialServerInfoPopup.class) != null));
		tutorial(TutorialServerInfoPopup.class).performClick();
		assertNull(tutorial(TutorialServerInfoPopup.class));
		assertFalse(WalkieTalkie.loadShowTutorialServerInfo(context));
	}

	@Test
	public void logoIsDownloadedAndKept() throws Exception {
		signIn();
		// the gateway serves its server's logo as a web server serves a PNG (image/png)
		String url = main.pttContext.getStmConfig().provisionInfoPacket.LogoImg;
		assertTrue(Screens.runUntil(2000, () -> new File(PlayerService.DIR_UUID, "defaultLogo.png").exists()));
		assertEquals(Util.hashStr(url), context.getSharedPreferences(WalkieTalkie.SHARED_PREF_NAME, 0).getString("LOGO_PATH", ""));
		assertTrue(main.imgLogo.getDrawable() instanceof BitmapDrawable);

		main.pttContext.getStmConfig().provisionInfoPacket.LogoImg = "";
		main.handler.sendEmptyMessage(0);
		Screens.runUntil(300, () -> false);
		assertFalse(new File(PlayerService.DIR_UUID, "defaultLogo.png").exists());
	}

	@Test
	public void mustUpdateKeepsItsPopupAndItsCancelExits() throws Exception {
		signIn();
		ProvisionInfoPacket provision = main.pttContext.getStmConfig().provisionInfoPacket;
		provision.minAppVersion = "99.0";
		provision.upgrade = "must";
		provision.LogoImg += "?v=2"; // a new logo (PNG) comes with it
		main.handler.sendEmptyMessage(0);
		Screens.runUntil(300, () -> false);
		Activity update = StartFlowTest.popup();
		assertEquals(11, update.getIntent().getBundleExtra(wtConst.BUNDLE).getInt(wtConst.POPUP_TYPE));

		// OK opens the store and closes without an answer: the popup comes back
		update.findViewById(R.id.btn_ok).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(update).getNextStartedActivity().getAction());
		StartFlowTest.answer(main, update);
		update = StartFlowTest.popup();
		assertEquals(11, update.getIntent().getBundleExtra(wtConst.BUNDLE).getInt(wtConst.POPUP_TYPE));

		update.findViewById(R.id.btn_cancel).performClick();
		StartFlowTest.answer(main, update);
		assertTrue(main.handler.hasMessages(99999));
		main.handler.removeMessages(99999);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
