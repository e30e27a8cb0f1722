package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.zalmemex.airptt.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command signs in and reaches the main screen with the app's service running
 * (its notification names the joined channel) and the server's logo shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startSignsInWithTheServiceRunningAndTheLogoShown() throws Exception {
		System.setProperty("start.user", "alice@airptt.example");
		System.setProperty("start.password", "alice123");
		new AppStart().start();
		assertNotNull(PlayerService.instance);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("AirPTT Demo - Lobby", shadowOf(shadowOf(nm).getNotification(100)).getContentTitle());
		assertTrue(WalkieTalkie.instance.imgLogo.getDrawable() instanceof BitmapDrawable);
	}
}
