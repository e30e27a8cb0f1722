package com.zalmemex.airptt.popup;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.adapter.PttCursorAdapter;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.db.ChatDBHelper;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.statistics.IconBadgeManager;
import com.zalmemex.tblock.android.util.Logger;

import java.util.Iterator;

/**
 * The handler a CommonPopup registers with PTTContextManager. It takes the play-all and row
 * playback messages of the PTT history, the new recordings, the chat and member updates, the
 * server search answers and the phone call states, and updates whichever popup is open.
 */
class PopupHandler extends Handler {
	final CommonPopup popup;

	PopupHandler(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void handleMessage(Message msg) {
		Logger.debug(wtConst.TAGS, "PopupHandler - " + msg.what);
		switch (msg.what) {
			case 5: // server search answer, the list is filled
			case -1: // server search failed (arg2 the HTTP status, 404 none found)
				if (popup.serverListAdapter != null && popup.serverListAdapter.mode == 0)
				{
					popup.serverListAdapter.setServerList(popup.serverInfoList);
					popup.serverListAdapter.notifyDataSetChanged();
					if (msg.what == 5)
						popup.textStatus.setText("");
					else
						popup.textStatus.setText(msg.arg2 == 404 ? R.string.server_not_found : R.string.request_failed);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: // from WalkieTalkie.callStateChanged
			case TelephonyManager.CALL_STATE_OFFHOOK:
				stopPlayAll();
				popup.stopPttPlayerWhilePhone();
				break;
			case 1000: // the play-all row has ended: play the next row of the same page
			{
				int page = popup.lastPlayIndex;
				PttCursorAdapter adapter = (PttCursorAdapter)popup.pttAdapters.get(page);
				if (popup.audioTrack != null)
				{
					popup.audioTrack.stop();
					popup.audioTrack.flush();
					popup.audioTrack.release();
					popup.audioTrack = null;
				}
				popup.position++;
				int millis = 0;
				if (adapter != null && popup.position < adapter.getCount())
					millis = popup.startPlayer(popup.position, page);
				if (millis > 0)
				{
					popup.totalMillis = millis + 500;
					sendEmptyMessageDelayed(1000, popup.totalMillis);
					adapter.setPlayUri(true, popup.pttFilePath);
					adapter.notifyDataSetChanged();
					ListView listView = (ListView)popup.pttListViews.get(page);
					if (listView != null)
						listView.setSelection(popup.position);
				}
				else
				{
					stopPlayAll();
					if (popup.needsPttListUpdate)
					{
						popup.needsPttListUpdate = false;
						popup.changePttList();
					}
				}
				break;
			}
			case 1001: // a row's own play button was pressed: play-all stops
				stopPlayAll();
				break;
			case 1200: // a row was read: the main screen updates its PTT badge
				if (popup.walkieTalkieHandler != null)
					popup.walkieTalkieHandler.sendEmptyMessage(1200);
				if (PlayerService.pttBadge == 0 && popup.btnReadAll != null)
					popup.btnReadAll.setBackgroundResource(R.drawable.bt_play_normal);
				break;
			case 902: // a new recording was stored
				if (popup.pttFolderAdapter == null)
					break;
				if (PlayerService.pttBadge > 0)
					popup.btnReadAll.setBackgroundResource(R.drawable.bt_read_all_new);
				// While play-all runs the list is kept, and reloaded when it ends or resumes.
				if (popup.audioTrack != null)
					popup.needsPttListUpdate = true;
				else
					popup.changePttList();
				break;
			case 502: // player started: chat input is possible
				if (popup.chatInput != null)
				{
					popup.chatInput.setEnabled(true);
					popup.btnSend.setEnabled(popup.chatInput.getText().toString().trim().length() > 0);
				}
				break;
			case 503: // player stopped
				if (popup.chatInput != null)
				{
					popup.chatInput.setEnabled(false);
					popup.btnSend.setEnabled(false);
				}
				break;
			case 9005: // a chat message was sent
			case 9103: // a chat message arrived, or a member joined or left
				if (popup.chatAdapter != null)
				{
					// The open chat shows the new rows, so they are read.
					ChatDBHelper chatDbHelper = ChatDBHelper.getInstance(popup, 6);
					if (PlayerService.currentChannelChatViewing)
					{
						String channelId = (popup.pttContext.getChannelInfo() != null) ? popup.pttContext.getChannelInfo().chId : "";
						chatDbHelper.updateReadChatCurrentChannel(chatDbHelper.getReadableDatabase(), WalkieTalkie.getCurrentServerAddress(popup.pttContext.getServerInfo(), ""), channelId);
					}
					else
					{
						chatDbHelper.updateReadChat(chatDbHelper.getReadableDatabase());
					}
					PlayerService.chatBadge = 0;
					PlayerService.saveChatBadge(popup, PlayerService.chatBadge);
					IconBadgeManager.updateIconBadgeCount(false, popup);
					popup.chatDb = chatDbHelper.getReadableDatabase();
					popup.chatCursor = popup.selectChatCursor(popup.pttContext);
					popup.chatAdapter.changeCursor(popup.chatCursor);
					popup.listChat.setSelection(popup.chatCursor.getCount() - 1);
				}
				updateMembers();
				break;
			case 9110: // lock or member change
				updateMembers();
				break;
			default:
				break;
		}
	}

	/**
	 * Member names of the chat popup, and the present/total title while the member view is shown.
	 */
	private void updateMembers() {
		if (popup.textPlayers == null || popup.pttContext == null)
			return;
		popup.textPlayers.setText(popup.pttContext.playerInfo.getPlayerNames());
		if (popup.scrollMember.getVisibility() == View.VISIBLE)
			popup.textMemberTitle.setText(popup.getString(R.string.member_title) + " (" + popup.pttContext.playerInfo.getPlayerCount() + "/" + popup.pttContext.playerInfo.getTotalPlayerCount() + ")");
	}

	/**
	 * Stops the play-all track, if any, and clears its mark from every page.
	 */
	private void stopPlayAll() {
		if (popup.audioTrack != null)
		{
			removeMessages(1000);
			if (popup.audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)
			{
				popup.audioTrack.stop();
				popup.audioTrack.flush();
			}
			popup.audioTrack.release();
			popup.audioTrack = null;
		}
		popup.position = 0;
		if (popup.btnPlayAll != null)
			popup.btnPlayAll.setBackgroundResource(R.drawable.bt_play_normal);
		Iterator iterator = popup.pttAdapters.values().iterator();
		while (iterator.hasNext())
		{
			PttCursorAdapter adapter = (PttCursorAdapter)iterator.next();
			adapter.setPlayUri(false, "");
			adapter.notifyDataSetChanged();
		}
	}
}
