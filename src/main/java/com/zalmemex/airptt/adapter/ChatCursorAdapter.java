/*
 * Binds each chat row by inflating one layout that holds all four message blocks. It then shows
 * only the block that matches isSender and fills that block's time, name and text from the cursor.
 * newView only inflates, and bindView does all the per-row work, so every bind fully resets a
 * recycled view.
 */
package com.zalmemex.airptt.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.zalmemex.airptt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The chat popup's rows (table chat). A row shows one of four blocks by isSender: 0 a received
 * message, 1 a sent one, 2 a channel alarm, other values a user alarm.
 */
public class ChatCursorAdapter extends CursorAdapter {
	/**
	 * One formatter is reused for every row. The time column is read as epoch milliseconds, so
	 * 3600000 shows as 01:00 in a UTC zone.
	 */
	final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	public ChatCursorAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.popup_list_chat_view, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// getColumnIndexOrThrow makes a cursor without one of these columns throw
		// IllegalArgumentException rather than read a wrong column.
		int isSender = cursor.getInt(cursor.getColumnIndexOrThrow("isSender"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("senderName"));
		String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
		String time = timeFormat.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("time"))));

		// All four visibilities are set on every bind because the view may be recycled from a row
		// of another kind. The four tests exclude each other, so exactly one block shows; isSender
		// 5 or -1 shows only the user alarm.
		view.findViewById(R.id.layout_receiver).setVisibility(isSender == 0 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.layout_sender).setVisibility(isSender == 1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.layout_system_channel).setVisibility(isSender == 2 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.layout_system_user).setVisibility(isSender > 2 || isSender < 0 ? View.VISIBLE : View.GONE);

		// The two alarm blocks have no name field, so name is read for every row but shown only in
		// the received and sent blocks.
		if (isSender == 0)
		{
			((TextView)view.findViewById(R.id.text_receiver_time)).setText(time);
			((TextView)view.findViewById(R.id.text_receiver_name)).setText(name);
			((TextView)view.findViewById(R.id.text_message_receiver)).setText(message);
		}
		else if (isSender == 1)
		{
			((TextView)view.findViewById(R.id.text_sender_time)).setText(time);
			((TextView)view.findViewById(R.id.text_sender_name)).setText(name);
			((TextView)view.findViewById(R.id.text_message_sender)).setText(message);
		}
		else if (isSender == 2)
		{
			((TextView)view.findViewById(R.id.text_system_time_channel)).setText(time);
			((TextView)view.findViewById(R.id.text_message_system_channel)).setText(message);
		}
		else
		{
			((TextView)view.findViewById(R.id.text_system_time_user)).setText(time);
			((TextView)view.findViewById(R.id.text_message_system_user)).setText(message);
		}
	}
}
