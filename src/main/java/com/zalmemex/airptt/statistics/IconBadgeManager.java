package com.zalmemex.airptt.statistics;

import android.content.Context;
import android.content.Intent;

import com.zalmemex.airptt.service.PlayerService;

/**
 * The launcher icon badge: the unread chats and talks, or none after a reset. Sent as the
 * launchers' BADGE_COUNT_UPDATE broadcast.
 */
public class IconBadgeManager {

	public static void updateIconBadgeCount(boolean reset, Context context) {
		int count = reset ? 0 : PlayerService.chatBadge + PlayerService.pttBadge;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", context.getPackageName() + ".activity.IntroActivity");
		context.sendBroadcast(intent);
	}
}
