package com.zalmemex.airptt.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

/**
 * Shows where the talker that holds the lock is: the locker's name and position. The map itself
 * (Google Maps) is not part of this build; its view in the layout stays empty.
 */
public class MapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_map);

		Bundle bundle = getIntent().getBundleExtra(wtConst.BUNDLE);
		if (bundle != null) {
			((TextView) findViewById(R.id.text_locker_name)).setText(bundle.getString("POPUP_LOCKER_NAME"));
			((TextView) findViewById(R.id.text_location)).setText(bundle.getString("POPUP_LOCKER_LOCATION"));
		}
	}
}
