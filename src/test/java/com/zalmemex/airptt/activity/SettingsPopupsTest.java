/*
 * Each test logs alice in and creates PlayerService, then drives settings popups by clicking their
 * buttons. StartFlowTest.popup gives the popup opened on top, and StartFlowTest.answer hands its
 * result back to the screen below. Nested popups are answered innermost first, in the same order
 * the app would close them. Saved values are checked by clearing the statics and loading them back
 * from storage; the exit test traps System.exit to see the app end.
 */
package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.bluetooth.PTTBluetoothManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/**
 * The settings the main screen opens (settings, login settings, language, more settings with the
 * storage path, about with its pages), each saved and found again, and the ways out: logout, back
 * to mode select, exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPopupsTest {
	final Context context = RuntimeEnvironment.getApplication();
	Gateway gateway;
	RelayServer relay;
	WalkieTalkie main;

	@Before
	public void signIn() throws Exception {
		// each test has an application of its own, as a new process would
		ReflectionHelpers.setStaticField(PTTBluetoothManager.class, "instance", null);
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
		main = LoginTest.login(Screens.open(new Intent(context, login.class)), "alice@airptt.example", "alice123");
		assertTrue(Screens.runUntil(5000, () -> main.pttContext.playerIsStarted));
		// the service WalkieTalkie starts (Robolectric starts none by itself)
		Robolectric.buildService(PlayerService.class).create();
	}

	@After
	public void stopServers() throws Exception {
		PTTContextManager.getInstance().requestPlayerStopAll();
		gateway.stop();
		relay.close();
	}

	/** Presses the button on the popup open on top of from, and hands its answer back to from. */
	static Activity press(Activity from, int button) throws Exception {
		// Clicks first and then answers, so the button's result is set before it is passed back to
		// from.
		Activity popup = StartFlowTest.popup();
		popup.findViewById(button).performClick();
		StartFlowTest.answer(from, popup);
		return popup;
	}

	CommonPopup settings() throws Exception {
		main.btnSettings.performClick();
		return (CommonPopup) StartFlowTest.popup();
	}

	@Test
	public void settingsSaveGpsLoginSettingsAndLanguage() throws Exception {
		main.pttContext.getStmConfig().provisionInfoPacket.GPS = "";
		CommonPopup settings = settings();
		settings.findViewById(R.id.btn_gps_on).performClick();
		// Turning GPS on opens a confirmation, which is accepted here.
		press(settings, R.id.btn_ok);
		((RadioGroup) settings.findViewById(R.id.radio_group_location_type)).check(R.id.radio_group_location_high);

		settings.findViewById(R.id.btn_login_setting).performClick();
		CommonPopup login = (CommonPopup) StartFlowTest.popup();
		login.findViewById(R.id.btn_autologin_on).performClick();
		login.findViewById(R.id.btn_view_mode_expert).performClick();
		login.findViewById(R.id.btn_boot_mode_on).performClick();
		login.findViewById(R.id.btn_language).performClick();
		Activity languages = StartFlowTest.popup();
		// A short looper run lets the language list fill before a row is searched.
		Screens.runUntil(300, () -> false);
		DualChannelTest.row(languages.getWindow().getDecorView(), languages.getString(R.string.language_ja)).performClick();
		// Answers travel outward one popup at a time (languages, login settings, settings), each
		// to the screen it opened from.
		StartFlowTest.answer(login, languages);
		login.findViewById(R.id.btn_close).performClick();
		StartFlowTest.answer(settings, login);
		settings.findViewById(R.id.btn_close).performClick();
		StartFlowTest.answer(main, settings);

		// as the next start reads them
		PlayerService.isGpsOn = false;
		PlayerService.bLocationHighAccuracy = false;
		CommonPopup.loadLocationSettings(context);
		assertTrue(PlayerService.isGpsOn);
		assertTrue(PlayerService.bLocationHighAccuracy);
		PlayerService.loadRequestLoginInfo(context);
		assertTrue(PlayerService.requestIsAutoLogin);
		// The expert view mode button is stored as view mode 1.
		assertEquals(1, CommonPopup.loadViewMode(context));
		assertTrue(WalkieTalkie.loadBoolean(context, "BOOT_MODE", false));
		CommonPopup.loadLanguage(context);
		assertEquals("ja", PlayerService.lang);
	}

	@Test
	public void newStoragePathIsConfirmedThenSaved() throws Exception {
		CommonPopup settings = settings();
		settings.findViewById(R.id.btn_airptt_setting).performClick();
		CommonPopup more = (CommonPopup) StartFlowTest.popup();
		more.findViewById(R.id.btn_save_path).performClick();
		Activity paths = StartFlowTest.popup();
		Screens.runUntil(300, () -> false);
		String filesDir = context.getFilesDir().toString();
		// The internal storage row is labelled with the files directory followed by the localized
		// internal-storage word in parentheses.
		DualChannelTest.row(paths.getWindow().getDecorView(), filesDir + " (" + context.getString(R.string.storage_internal) + ")").performClick();
		StartFlowTest.answer(more, paths);
		// The new path is saved only after the confirmation's OK.
		press(more, R.id.btn_ok);

		assertEquals(filesDir, ((TextView) more.findViewById(R.id.btn_save_path)).getText().toString());
		assertEquals(filesDir, CommonPopup.loadStoragePath(context));
	}

	@Test
	public void aboutShowsTheHomepageLicenseAndPagesAndAudioSettingsOpen() throws Exception {
		CommonPopup settings = settings();
		settings.findViewById(R.id.btn_more_audio_setting).performClick();
		// The audio settings popup only has to open and close again on top of settings.
		press(settings, R.id.btn_close);
		settings.findViewById(R.id.btn_about_airptt).performClick();
		CommonPopup about = (CommonPopup) StartFlowTest.popup();
		assertEquals("www.airptt.example", ((TextView) about.findViewById(R.id.text_homepage_url)).getText().toString());

		about.findViewById(R.id.btn_license).performClick();
		Activity license = StartFlowTest.popup();
		assertTrue(((TextView) license.findViewById(R.id.license_text)).getText().length() > 0);
		about.findViewById(R.id.btn_terms_of_use).performClick();
		Activity terms = StartFlowTest.popup();
		assertEquals("http://company.example/termsofuse_en.html",
				shadowOf((WebView) terms.findViewById(R.id.web_service_agreement)).getLastLoadedUrl());
		about.findViewById(R.id.btn_privacy_policy).performClick();
		Activity privacy = StartFlowTest.popup();
		assertEquals("http://company.example/privacy_en_new.html",
				shadowOf((WebView) privacy.findViewById(R.id.web_service_agreement)).getLastLoadedUrl());
	}

	@Test
	public void logoutLeavesTheChannelAndOpensLogin() throws Exception {
		// While signed in, btnSave carries the logout label.
		assertEquals(main.getString(R.string.logout), main.btnSave.getText().toString());
		main.btnSave.performClick();
		press(main, R.id.btn_ok);
		// Logout stops the player and clears the server info, then opens the login screen.
		assertTrue(Screens.runUntil(3000, () -> !main.pttContext.playerIsStarted));
		assertNull(main.pttContext.getServerInfo());
		assertTrue(StartFlowTest.popup() instanceof login);
	}

	@Test
	public void changeModeInLoginSettingsGoesBackToModeSelect() throws Exception {
		CommonPopup settings = settings();
		settings.findViewById(R.id.btn_login_setting).performClick();
		CommonPopup login = (CommonPopup) StartFlowTest.popup();
		// the row is hidden in this version; its button still works
		login.findViewById(R.id.btn_change_mode).performClick();
		press(login, R.id.btn_ok);
		StartFlowTest.answer(settings, login);
		StartFlowTest.answer(main, settings);

		// Changing mode resets nAppMode to 0, forgets the server, opens mode select and finishes
		// the main screen.
		assertEquals(0, PlayerService.nAppMode);
		assertNull(main.pttContext.getServerInfo());
		assertTrue(StartFlowTest.popup() instanceof selectMode);
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitFromSettingsEndsTheApp() throws Exception {
		CommonPopup settings = settings();
		settings.findViewById(R.id.btn_exit).performClick();
		press(settings, R.id.btn_ok);
		assertTrue(settings.isFinishing());
		// Allows every permission except exit, which throws with the status. A call to
		// System.exit(0) while the answer is handled therefore surfaces as "exit 0". If nothing
		// exits, the AssertionError is thrown, and it is not caught by the SecurityException
		// handler.
		SecurityManager exitTrap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitTrap);
		try {
			StartFlowTest.answer(main, settings);
			Screens.runUntil(100, () -> false);
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally keeps the trap from outliving this test.
			System.setSecurityManager(null);
		}
		// without auto-login the servers and channels are forgotten on the way out
		assertTrue(Screens.runUntil(3000, () -> !main.pttContext.playerIsStarted));
		assertNull(main.pttContext.getServerInfo());
	}
}
