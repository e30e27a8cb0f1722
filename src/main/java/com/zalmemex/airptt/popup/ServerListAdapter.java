/*
 * Adapts one list of server, channel or favourite packets, chosen by mode, to an expandable list:
 * each entry is a group, and its single child, when present, is its localized description. The
 * popup fills or clears the list through the setters, and the list view then asks getGroupView and
 * getChildView for rows. Each clickable view in a row carries its group position as a tag, so the
 * shared onClick can find the entry. A click deletes a favourite and saves the file, opens a
 * notice, toggles the description, or finishes the popup with a result for its caller.
 */
package com.zalmemex.airptt.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.FavoriteInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.service.PlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The expandable list of the server search (mode 0), channel list (mode 2) and favourite (mode 3)
 * popups. A row shows the name with its flags; its child is the description, opened with the
 * description icon. Tapping a row returns it to the popup's caller.
 */
class ServerListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	/**
	 * Used to inflate the row layouts and to save the favourite file.
	 */
	final Context context;
	final CommonPopup popup;
	/**
	 * Decides which packet type the list holds: 0 ServerInfoPacket, 2 ChannelInfoPacket, 3
	 * FavoriteInfoPacket. getName, getChannel, getChild and onClick all cast by it.
	 */
	final int mode;
	/**
	 * Starts empty, so getGroupCount returns 0 before any setter runs.
	 */
	List list = new ArrayList();

	ServerListAdapter(Context context, CommonPopup popup, int mode) {
		this.context = context;
		this.popup = popup;
		this.mode = mode;
	}

	/**
	 * The search fills the server list on its own thread, so the rows show a copy taken on the
	 * main thread, again at each search answer.
	 */
	void setServerList(List list) {
		// Holds the passed list's monitor while copying, so a writer that also synchronizes on
		// that list cannot change it during the copy.
		synchronized (list) {
			this.list = new ArrayList(list);
		}
	}

	/**
	 * Keeps the caller's list itself, not a copy, so a favourite removed in onClick also leaves
	 * the caller's list.
	 */
	void setChannelList(List list) {
		this.list = list;
	}

	void setFavoriteList(List list) {
		this.list = list;
	}

	/**
	 * Clears in place. After setChannelList or setFavoriteList this empties the caller's list too;
	 * after setServerList it empties only the copy.
	 */
	void clearServerList() {
		list.clear();
	}

	/** The localized text for PlayerService.lang, or the default one. */
	private static String byLang(Map local, String text) {
		// Example: with lang "en" and a map holding "en" mapped to "Seoul", the result is "Seoul".
		// A null map, a missing key or an empty string all fall back to text.
		String str = (local != null) ? (String)local.get(PlayerService.lang) : null;
		return (str == null || str.length() == 0) ? text : str;
	}

	private String getName(int position) {
		Object item = list.get(position);
		if (mode == 0)
			return WalkieTalkie.changeServerNameByCurLang((ServerInfoPacket)item, "");
		if (mode == 3)
		{
			// A favourite shows as "server - channel", for example "Alpha - Ch1".
			FavoriteInfoPacket favorite = (FavoriteInfoPacket)item;
			return WalkieTalkie.changeServerNameByCurLang(favorite.serverPacket, "") + " - " + WalkieTalkie.changeChannelNameByCurLang(favorite.channelPacket, "");
		}
		return WalkieTalkie.changeChannelNameByCurLang((ChannelInfoPacket)item, "");
	}

	/**
	 * Null for server rows, so getGroupView hides both channel icons for them.
	 */
	private ChannelInfoPacket getChannel(int position) {
		Object item = list.get(position);
		if (mode == 3)
			return ((FavoriteInfoPacket)item).channelPacket;
		return (mode == 2) ? (ChannelInfoPacket)item : null;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group has its one child only when the localized description is non-empty; getGroupView
		// uses the same count to show or hide the description icon.
		String description = (String)getChild(groupPosition, 0);
		return (description != null && description.length() > 0) ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (mode == 0)
		{
			ServerInfoPacket server = (ServerInfoPacket)list.get(groupPosition);
			return byLang(server.serverDescriptionLocal, server.server_description);
		}
		ChannelInfoPacket channel = getChannel(groupPosition);
		return byLang(channel.descriptionLocal, channel.description);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds returns false because a deletion shifts every
		// later position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.popup_list_parent_view, parent, false);

		((TextView)view.findViewById(R.id.text_group_name)).setText(getName(groupPosition));

		ChannelInfoPacket channel = getChannel(groupPosition);
		ImageView imgSecret = (ImageView)view.findViewById(R.id.img_secret);
		ImageView imgSecurity = (ImageView)view.findViewById(R.id.img_security_channel);
		imgSecret.setVisibility(channel != null && channel.isPrivate ? View.VISIBLE : View.GONE);
		imgSecurity.setVisibility(channel != null && channel.isEncrypted ? View.VISIBLE : View.GONE);

		ImageView imgDel = (ImageView)view.findViewById(R.id.img_del);
		imgDel.setVisibility(mode == 3 ? View.VISIBLE : View.GONE);

		// A server notice shows its icon, selected while it is unread.
		ImageView imgNoti = (ImageView)view.findViewById(R.id.img_notification);
		// Only server search rows can carry a notice.
		ServerInfoPacket server = (mode == 0) ? (ServerInfoPacket)list.get(groupPosition) : null;
		if (server != null && server.notification != null && server.notification.length() > 0)
		{
			imgNoti.setVisibility(View.VISIBLE);
			// The icon stays selected, meaning unread, until the popup has this serverId and
			// notificationIndex recorded as read.
			imgNoti.setSelected(!popup.isServerNotiRead(server.serverId, server.notificationIndex));
		}
		else
		{
			imgNoti.setVisibility(View.GONE);
		}

		ImageView imgDesc = (ImageView)view.findViewById(R.id.img_description);
		// INVISIBLE keeps the icon's space in the row even when there is no description.
		imgDesc.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
		imgDesc.setSelected(isExpanded);

		// Every clickable part is tagged with the current position each time a row is bound,
		// because a reused convertView may still hold another row's position.
		View[] clickables = { view, imgDel, imgNoti, imgDesc };
		for (View v : clickables)
		{
			v.setTag(groupPosition);
			v.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.popup_list_child_view, parent, false);
		((TextView)view.findViewById(R.id.text_description)).setText((String)getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		// A tag can outlast the list, for example after a deletion or a clear, so a position past
		// the end is ignored.
		if (position >= list.size())
			return;
		Object item = list.get(position);
		switch (v.getId())
		{
			case R.id.img_del: // favourite removed and the file saved again
				// The whole remaining list is written out after the removal, so the saved
				// favourites match the rows.
				list.remove(position);
				CommonPopup.saveFavoriteChannel(context, list);
				notifyDataSetChanged();
				break;
			case R.id.img_notification:
				popup.showNotification((ServerInfoPacket)item);
				break;
			case R.id.img_description:
				// The icon toggles expansion itself, since the row view also listens here and a
				// tap on the row selects the entry instead.
				if (popup.expandableList.isGroupExpanded(position))
					popup.expandableList.collapseGroup(position);
				else
					popup.expandableList.expandGroup(position);
				break;
			default:
				if (mode == 0)
				{
					popup.returnServerResult((ServerInfoPacket)item);
				}
				else if (mode == 2)
				{
					// The caller selects by the index in the whole channel list.
					Intent intent = new Intent();
					// indexOf returns -1 when the entry is not in channelInfoList.
					intent.putExtra(wtConst.RESULT, popup.stmChannelConfig.channelInfoList.indexOf(item));
					popup.setResult(Activity.RESULT_OK, intent);
					popup.finish();
				}
				else
				{
					Bundle bundle = new Bundle();
					// The whole favourite goes back as a Parcelable under "FAVORITE_INFO", inside
					// a bundle stored under wtConst.RESULT.
					bundle.putParcelable("FAVORITE_INFO", (FavoriteInfoPacket)item);
					Intent intent = new Intent();
					intent.putExtra(wtConst.RESULT, bundle);
					popup.setResult(Activity.RESULT_OK, intent);
					popup.finish();
				}
				break;
		}
	}
}
