/*
 * Drives the app's entry screens under Robolectric against a Gateway on the client's fixed gateway
 * port and a RelayServer on a free port, both built before each test and shut down after it, once
 * all players are stopped through the context manager. Tests open a screen with Screens.open, take
 * the screen it starts with Screens.next or popup, and hand popup results back by hand through
 * answer. popup records each popup's request code in the static requestCodes map, and answer reads
 * it from there. Assertions check views, toasts, shared preferences and PlayerService's static
 * fields.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTStaticFunction;
import com.zalmemex.airptt.popup.OneButtonAlertPopup;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * The way in: the splash (auto-login, another app's launch extras), mode select, the service
 * agreement with its pages, and the login screen's own parts (saved id and password, the IP
 * setting, the refusals, the duplicate-login notice, back to mode select).
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
	/**
	 * The Robolectric application, used for building intents and reading shared preferences.
	 */
	final Context context = RuntimeEnvironment.getApplication();
	Gateway gateway;
	RelayServer relay;

	@Before
	public void startServers() throws Exception {
		// Binds the port constant from the client code, so screens that are given no other port
		// reach this gateway.
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		// Port 0 lets the system pick a free port; setRelay below tells the gateway where the
		// relay is.
		relay = new RelayServer(0);
		gateway.setRelay(relay);
	}

	@After
	public void stopServers() throws Exception {
		// Players are stopped before the servers close, so none is left talking to a closed
		// gateway or relay.
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
	}

	/**
	 * Filled by popup and read by answer; answer on a popup that popup did not return finds no
	 * entry, and unboxing the null code throws.
	 */
	static final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

	/**
	 * Opens the next screen the app started and notes the request code it was started for
	 * (Robolectric's receiveResult tells the popups of one class apart by action and data only).
	 */
	static Activity popup() throws Exception {
		// Waits up to 2000 ms for the next screen.
		Activity popup = Screens.next(2000);
		// Takes started-for-result records one at a time until one matches this popup; records
		// taken before the match are used up.
		for (IntentForResult started; (started = shadowOf(popup).getNextStartedActivityForResult()) != null;) {
			// filterEquals ignores extras, so the extras' string forms are compared as well; two
			// popups of one class with different extras then get their own codes.
			if (started.intent.filterEquals(popup.getIntent()) && String.valueOf(started.intent.getExtras()).equals(String.valueOf(popup.getIntent().getExtras()))) {
				requestCodes.put(popup, started.requestCode);
				break;
			}
		}
		return popup;
	}

	/** Hands the popup's result back to the screen that opened it. */
	static void answer(Activity caller, Activity popup) {
		// Delivers the popup's stored result code and result intent under the request code it was
		// opened with.
		shadowOf(caller).callOnActivityResult(requestCodes.get(popup), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	static boolean shows(WalkieTalkie main, String serverName) {
		// Polls up to 5000 ms, because the server name appears only after the gateway answers.
		return Screens.runUntil(5000, () -> main.textServerName.getText().toString().equals(serverName));
	}

	@Test
	public void modeSelectOpensLoginAndTheAgreementWhoseAgreeStartsMode1() throws Exception {
		selectMode select = (selectMode) Screens.open(new Intent(context, selectMode.class));
		select.loginButton.performClick();
		login screen = (login) Screens.next(1000);
		screen.selectModeLink.performClick();
		// The link finishes the login screen, leaving mode select underneath to take the next
		// click.
		assertTrue(screen.isFinishing());

		select.roamingButton.performClick();
		ServiceAgreement agreement = (ServiceAgreement) Screens.next(1000);
		// The agree button stays disabled until both checkboxes are checked.
		assertFalse(agreement.findViewById(R.id.service_agreement_agree_btn).isEnabled());
		((CheckBox) agreement.findViewById(R.id.service_agreement_checkBox1)).setChecked(true);
		((CheckBox) agreement.findViewById(R.id.service_agreement_checkBox2)).setChecked(true);
		assertTrue(agreement.findViewById(R.id.service_agreement_agree_btn).isEnabled());

		agreement.findViewById(R.id.service_agreement_privacy_link).performClick();
		Activity info = Screens.next(1000);
		WebView page = (WebView) info.findViewById(R.id.service_agreement_info_webview);
		assertEquals("http://vendor.example/privacy_en_new.html", shadowOf(page).getLastLoadedUrl());
		info.findViewById(R.id.service_agreement_cancel_btn).performClick();
		assertTrue(info.isFinishing());

		agreement.findViewById(R.id.service_agreement_agree_btn).performClick();
		// Agreeing finishes mode select as well, so nothing of the entry flow stays behind the
		// next screen.
		assertTrue(select.isFinishing());
		Screens.next(1000);
		assertTrue(PlayerService.isServiceAgreement);
		assertEquals(1, PlayerService.nAppMode);
		// mode 1 with no server yet: the server search opens
		Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(0, search.getBundleExtra(wtConst.BUNDLE).getInt(wtConst.POPUP_TYPE));
	}

	@Test
	public void mode1ServerSearchByDirectInputThenTheSecureServersLogin() throws Exception {
		Bundle agreed = new Bundle();
		agreed.putBoolean("isServiceAgreement", true);
		// The "data" bundle marks the agreement as already given, so the main screen goes straight
		// to the server search.
		WalkieTalkie main = (WalkieTalkie) Screens.open(new Intent(context, WalkieTalkie.class).putExtra("data", agreed));
		Activity search = popup();
		View list = search.getWindow().getDecorView();
		// DualChannelTest.row returns null while no row shows that text, so this waits for the
		// first listing.
		assertTrue(Screens.runUntil(3000, () -> DualChannelTest.row(list, "AirPTT Demo") != null));
		search.findViewById(R.id.btn_input).performClick();
		Activity input = popup();
		((EditText) input.findViewById(R.id.edit_search)).setText("127.0.0.1");
		input.findViewById(R.id.btn_ok).performClick();
		// The typed address reaches the search only through this call; the resume below then lets
		// it act on it.
		answer(search, input);
		// back in front once the input popup has closed, the search lists each answer
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(search);
		// The typed address lists the demo server but not the secure one, which is found only by
		// its name below.
		assertTrue(Screens.runUntil(3000, () -> DualChannelTest.row(list, "AirPTT Demo") != null && DualChannelTest.row(list, "Secure Site") == null));
		((EditText) search.findViewById(R.id.edit_name_search)).setText("nothing");
		search.findViewById(R.id.btn_search).performClick();
		// A name that matches nothing puts the server_not_found text into the searching label.
		assertTrue(Screens.runUntil(3000, () -> search.getString(R.string.server_not_found).equals(((TextView) search.findViewById(R.id.text_searching)).getText().toString())));
		((EditText) search.findViewById(R.id.edit_name_search)).setText("secure");
		search.findViewById(R.id.btn_search).performClick();
		assertTrue(Screens.runUntil(3000, () -> DualChannelTest.row(list, "Secure Site") != null));
		DualChannelTest.row(list, "Secure Site").performClick();
		// The clicked row is the search's result; handing it to the main screen opens the secure
		// server's own login popup.
		answer(main, search);

		// the secure server asks for its own login
		Activity secure = popup();
		((EditText) secure.findViewById(R.id.edit_id)).setText("carol");
		((EditText) secure.findViewById(R.id.edit_passwd)).setText("carol123");
		secure.findViewById(R.id.btn_ok).performClick();
		answer(main, secure);
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.playerIsStarted));
		assertEquals("Site", main.textChannelName.getText().toString());
		// The secure server's id is stored under LAST_SECURITY_ID, while the player joins channel
		// "Site".
		assertEquals("carol", context.getSharedPreferences(WalkieTalkie.SHARED_PREF_NAME, 0).getString("LAST_SECURITY_ID", ""));
	}

	@Test
	public void loginThroughTheIpSettingKeepsIdAndPasswordForTheNextTime() throws Exception {
		// Without this marker the login screen would treat the run as a first install.
		WalkieTalkie.saveDataForamtVersion(context); // an install that has run before
		login screen = (login) Screens.open(new Intent(context, login.class));
		screen.userIdEdit.setText("alice");
		screen.passwordEdit.setText("alice12");
		screen.loginButton.performClick();
		// The first attempt, before any IP is set, ends on this toast and leaves the login screen
		// open.
		assertEquals(screen.getString(R.string.WALKIETALKIE_254), ShadowToast.getTextOfLatestToast());

		screen.popupButton.performClick();
		Activity ipPopup = popup();
		((EditText) ipPopup.findViewById(R.id.edit_login_ip)).setText("127.0.0.1");
		ipPopup.findViewById(R.id.btn_set_ip_ok).performClick();
		answer(screen, ipPopup);
		// With the IP set, this domain logs in; in unknownServerShowsItsToastAndReturnsToLogin the
		// same domain without the IP setting gets server_not_found.
		screen.userIdEdit.setText("alice@nowhere.example");
		screen.passwordEdit.setText("alice123"); // corrected after the refusal
		screen.savePasswordCheck.setChecked(true);
		screen.loginButton.performClick();
		assertTrue(shows((WalkieTalkie) Screens.next(1000), "AirPTT Demo"));
		// The service keeps the getEncryptPassword hash, not the plain password.
		assertEquals(PTTStaticFunction.getEncryptPassword("alice123"), PlayerService.requestUserPwdHashed);

		login again = (login) Screens.open(new Intent(context, login.class));
		assertEquals("alice@nowhere.example", again.userIdEdit.getText().toString());
		assertEquals("alice123", again.passwordEdit.getText().toString());
		// Both saved fields are filled, so the login button is enabled at once.
		assertTrue(again.loginButton.isEnabled());
	}

	@Test
	public void unknownServerShowsItsToastAndReturnsToLogin() throws Exception {
		WalkieTalkie main = LoginTest.login(Screens.open(new Intent(context, login.class)), "dave@nowhere.example", "x");
		// The toast comes only after the gateway's answer, hence the wait before checking its
		// text.
		assertTrue(Screens.runUntil(5000, () -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(main.getString(R.string.server_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginFromTheSplashJoinsTheLastChannelAgain() throws Exception {
		login screen = (login) Screens.open(new Intent(context, login.class));
		screen.autoLoginCheck.setChecked(true);
		WalkieTalkie first = LoginTest.login(screen, "alice@airptt.example", "alice123");
		assertTrue(Screens.runUntil(5000, () -> first.pttContext.playerIsStarted));
		// the app ends with the channel joined, and starts again
		PTTContextManager.getInstance().saveLastConnectedStatusAll();
		PTTContextManager.getInstance().requestPlayerStopAll();
		assertTrue(Screens.runUntil(3000, () -> !first.pttContext.playerIsStarted));

		// The launcher intent opens the splash, which with auto-login on goes straight to the main
		// screen, not the login screen.
		Screens.open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		WalkieTalkie main = (WalkieTalkie) Screens.next(1000);
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.playerIsStarted));
		assertEquals("Lobby", main.textChannelName.getText().toString());
	}

	@Test
	public void launchExtrasOfAnotherAppLogInWithTheirPort() throws Exception {
		// A second gateway on a free port shares the relay, so only its port differs from the
		// usual one.
		Gateway other = new Gateway(0, new File("stubs/gateway.json"));
		other.setRelay(relay);
		try {
			// The port goes in as a string, the form the launch extras carry it in.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
					.putExtra("UserId", "bob@airptt.example").putExtra("UserHashPwd", PTTStaticFunction.getEncryptPassword("bob123"))
					.putExtra("ServerAddress", "127.0.0.1").putExtra("AirPTTGWPort", String.valueOf(other.getPort()));
			// With the fixed-port gateway stopped, a login can only succeed through the port given
			// in the extras.
			gateway.stop();
			Screens.open(launch);
			WalkieTalkie main = (WalkieTalkie) Screens.next(1000);
			assertTrue(shows(main, "AirPTT Demo"));
			// The user id from the extras is taken as given into the server info.
			assertEquals("bob@airptt.example", main.pttContext.getServerInfo().userId);
		} finally {
			// Frees the second gateway's port even when an assertion above fails.
			other.stop();
		}
	}

	@Test
	public void duplicateLoginNoticeShowsOnceOnTheLoginScreen() throws Exception {
		// A stored duplicate-login time makes the next login screen open the notice popup.
		PlayerService.saveDuplicatedChannelLoginTime(context, System.currentTimeMillis());
		login screen = (login) Screens.open(new Intent(context, login.class));
		Activity alert = popup();
		assertTrue(alert instanceof OneButtonAlertPopup);
		assertEquals(screen.getString(R.string.WALKIETALKIE_356), alert.getIntent().getStringExtra("message"));
		// Closed without its button; answer below still hands its result to the login screen.
		alert.finish();
		answer(screen, alert);
		// The stored time is cleared back to 0, so a later login screen does not show the notice
		// again.
		assertEquals(0L, PlayerService.loadDuplicatedChannelLoginTime(context, 0L));
	}
}
