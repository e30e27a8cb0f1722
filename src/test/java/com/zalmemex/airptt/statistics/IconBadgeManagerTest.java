/*
 * Checks that updateIconBadgeCount broadcasts the sum of the static chat and PTT badge counts with
 * the package name. With true, it broadcasts 0 instead.
 */
package com.zalmemex.airptt.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalmemex.airptt.service.PlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconBadgeManagerTest {

	@Test
	public void theLauncherBadgeShowsUnreadChatsAndTalksAndAResetClearsIt() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerService.chatBadge = 3;
		PlayerService.pttBadge = 4;
		// With false it sends 3 + 4 = 7; the call with true then sends 0, the second intent.
		IconBadgeManager.updateIconBadgeCount(false, app);
		IconBadgeManager.updateIconBadgeCount(true, app);
		// The counts are static, so they are reset for other tests.
		PlayerService.chatBadge = 0;
		PlayerService.pttBadge = 0;

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(7, sent.get(0).getIntExtra("badge_count", -1));
		assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
		assertEquals(app.getPackageName(), sent.get(0).getStringExtra("badge_count_package_name"));
	}
}
