package com.zalmemex.airptt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.gateway.Gateway;
import stubs.license.LicenseServer;
import stubs.lsmp.LsmpServer;
import stubs.relay.RelayServer;

/**
 * The start command (README, "Start"): starts the stand-in servers of stubs/, launches the
 * manifest's launcher activity under Robolectric and prints each screen it reaches. With
 * -Dstart.user and -Dstart.password it signs in with them on the login screen. Not a test: it runs
 * only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Gateway gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		gateway.setRelay(new RelayServer(0));
		new LicenseServer(LicenseServer.PORT);
		LsmpServer lsmp = new LsmpServer(26060, -1, 0);
		lsmp.start();
		gateway.setLsmp(lsmp);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Android's part, which Robolectric records but leaves out: the service the app starts is
		// created from the started intent and started, and the app's bindService reaches its binder
		// (given before the screens open, as Robolectric reads it at the bind).
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class);
		Intent bind = new Intent(context, PlayerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
		Screens.created = () -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (started != null && PlayerService.instance == null)
				service.withIntent(started).create().startCommand(0, 1);
		};
		String user = System.getProperty("start.user"), password = System.getProperty("start.password");
		for (Activity screen = Screens.open(intent); screen != null; screen = Screens.next(3000)) {
			Screens.runUntil(1500, () -> false);
			System.out.println("screen " + Screens.describe(screen));
			if (screen instanceof login && user != null) {
				((login) screen).userIdEdit.setText(user);
				((login) screen).passwordEdit.setText(password);
				((login) screen).loginButton.performClick();
			}
		}
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
		System.out.println("notification 100: " + (shown == null ? "none" : shadowOf(shown).getContentTitle()));
	}
}
