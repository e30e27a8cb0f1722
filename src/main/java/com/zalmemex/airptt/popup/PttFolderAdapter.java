package com.zalmemex.airptt.popup;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.adapter.PttCursorAdapter;

import java.util.List;

/**
 * The PTT history pager: one page per folder (day), listing its talks for the current channel or
 * for all channels. Each page's row adapter and list are kept in the popup's maps by page index.
 * Every data change builds the pages again, so they show the talks and read marks as stored.
 */
class PttFolderAdapter extends PagerAdapter {
	final CommonPopup popup;
	List folders;

	PttFolderAdapter(CommonPopup popup, List folders) {
		this.popup = popup;
		this.folders = folders;
	}

	void setPttFolders(List folders) {
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(popup).inflate(R.layout.popup_ptt_viewpager, container, false);
		ListView listView = (ListView)view.findViewById(R.id.list_ptt);
		String folder = (String)folders.get(position);
		Cursor cursor;
		if (CommonPopup.channel_type == CommonPopup.CHANNEL_CURRENT)
			cursor = popup.pttDbHelper.selectPttList(popup.pttDb, folder, popup.serverAddress, popup.channelId, popup.serverId);
		else
			cursor = popup.pttDbHelper.selectPttList(popup.pttDb, folder, null, null, null);

		PttCursorAdapter adapter = new PttCursorAdapter(popup, cursor, popup.popupHandler);
		listView.setAdapter(adapter);
		// The newest talk is shown unless the popup kept a scroll position.
		listView.setSelection(CommonPopup.pttHistoryViewPosition >= 0 ? CommonPopup.pttHistoryViewPosition : cursor.getCount() - 1);
		popup.pttAdapters.put(position, adapter);
		popup.pttListViews.put(position, listView);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ListView listView = (ListView)((View)object).findViewById(R.id.list_ptt);
		PttCursorAdapter adapter = (PttCursorAdapter)listView.getAdapter();
		adapter.stopPlaying();
		if (popup.pttAdapters.get(position) == adapter)
		{
			popup.pttAdapters.remove(position);
			popup.pttListViews.remove(position);
		}
		adapter.getCursor().close();
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
