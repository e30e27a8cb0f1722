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
 * The storage path popup's list of "path (label)" entries. Tapping one returns the path without
 * its label.
 */
class StoragePathAdapter extends BaseAdapter implements View.OnClickListener {
	final Context context;
	final CommonPopup popup;
	final List<String> paths;

	StoragePathAdapter(Context context, CommonPopup popup, List<String> paths) {
		this.context = context;
		this.popup = popup;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(R.layout.popup_list_path_view, parent, false);
		((TextView)view.findViewById(R.id.text_path)).setText(paths.get(position));
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String path = paths.get((Integer)v.getTag());
		int label = path.lastIndexOf(" (");
		if (label >= 0)
			path = path.substring(0, label);
		Intent intent = new Intent();
		intent.putExtra(wtConst.RESULT, path);
		popup.setResult(Activity.RESULT_OK, intent);
		popup.finish();
	}
}
