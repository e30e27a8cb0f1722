/*
 * Backs a list of string rows. Each row keeps its position as its view tag, and a tap on a row
 * finishes the owning popup with that position as its result under wtConst.RESULT. The second
 * constructor lets the same adapter use another row layout and text view.
 */
package com.zalmemex.airptt.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

import java.util.List;

/**
 * The language popup's list. Tapping a language returns its index (0 ko, 1 en, 2 ja, 3 zh, 4 es,
 * 5 vi) to the login settings popup. StoragePathAdapter shows its paths the same way.
 */
class LanguageListAdapter extends BaseAdapter implements View.OnClickListener {
	final Context context;
	final CommonPopup popup;
	final List<String> languages;
	final int rowLayout, textId;

	LanguageListAdapter(Context context, CommonPopup popup, List<String> languages) {
		// Default row layout and text view for the language list.
		this(context, popup, languages, R.layout.popup_list_language_view, R.id.text_language);
	}

	LanguageListAdapter(Context context, CommonPopup popup, List<String> languages, int rowLayout, int textId) {
		this.context = context;
		this.popup = popup;
		this.languages = languages;
		this.rowLayout = rowLayout;
		this.textId = textId;
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused, so the text, tag and listener are set again every time,
		// because a recycled view still carries its previous position.
		if (view == null)
			view = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		((TextView)view.findViewById(textId)).setText(languages.get(position));
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The tag is the Integer set in getView, so the result is the row index; for example, the
		// third row gives 2.
		intent.putExtra(wtConst.RESULT, (Integer)v.getTag());
		popup.setResult(Activity.RESULT_OK, intent);
		popup.finish();
	}
}
