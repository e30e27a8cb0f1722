package com.zalmemex.airptt.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

import java.util.List;

/**
 * The storage path popup's list of "path (label)" entries. Tapping one returns the path without
 * its label.
 */
class StoragePathAdapter extends LanguageListAdapter {

	StoragePathAdapter(Context context, CommonPopup popup, List<String> paths) {
		super(context, popup, paths, R.layout.popup_list_path_view, R.id.text_path);
	}

	@Override
	public void onClick(View v) {
		String path = languages.get((Integer)v.getTag());
		int label = path.lastIndexOf(" (");
		if (label >= 0)
			path = path.substring(0, label);
		Intent intent = new Intent();
		intent.putExtra(wtConst.RESULT, path);
		popup.setResult(Activity.RESULT_OK, intent);
		popup.finish();
	}
}
