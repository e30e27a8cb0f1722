package com.zalmemex.airptt.core;

import org.json.JSONObject;

import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.video.VideoPTTManager;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnCustomMessageReceivedListener;

/**
 * Reads the custom messages PTTPlayer sends: member info (kept in the member list and as the
 * member's name among the users present, and answered when it was a search), and video PTT start
 * and stop (handed to VideoPTTManager on the main thread).
 */
class CustomMessageReceivedListener implements OnCustomMessageReceivedListener {
	final PTTPlayer player;
	CustomMessageReceivedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onCustomMessageReceived(byte commandCode, byte[] message, int length) {
		try {
			PTTContext ctx = player.channelView;
			JSONObject json = new JSONObject(new String(message, 0, length, "UTF-8"));
			String userId = json.getString("userId");
			String to = json.getString("to");
			if (ctx.getServerInfo() == null || userId.equals(ctx.getServerInfo().userId)
					|| (to.length() > 0 && !to.equals(ctx.getServerInfo().userId)))
				return;
			if (commandCode == PTTPlayer.CUSTOM_PLAYER_INFO) {
				ctx.getMemberInfoList().putMemberInfo(userId, json.getString("userName"));
				ctx.playerInfo.putPlayerInifo(userId, json.getString("userName"));
				if (to.length() == 0)
					player.sendCustom(PTTPlayer.CUSTOM_PLAYER_INFO, ctx, userId, "");
			} else if (commandCode == PTTPlayer.CUSTOM_VIDEO_START || commandCode == PTTPlayer.CUSTOM_VIDEO_STOP) {
				// on the main thread, as the video views change; then the main screen shows or hides img_video_start
				String userName = json.getString("userName"), roomId = json.getString("roomId");
				player.handler.post(() -> {
					if (commandCode == PTTPlayer.CUSTOM_VIDEO_START)
						VideoPTTManager.getInstance().receivedVideoPTTStart(ctx, userId, userName, roomId);
					else
						VideoPTTManager.getInstance().receivedVideoPTTStop(ctx, userId, userName, roomId);
					if (WalkieTalkie.instance != null)
						WalkieTalkie.instance.rtcUIRefresh();
				});
			}
		} catch (Exception e) {
			Logger.error(PTTPlayer.class.getSimpleName(), "onCustomMessageReceived Exception", e);
		}
	}
}
