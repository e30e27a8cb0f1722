package com.zalmemex.airptt.popup;

import android.widget.RadioGroup;

import com.zalmemex.airptt.R;

/**
 * PTT button type radio: auto (0), press and hold (1) or toggle (2). The type is saved and read
 * back into PlayerService.pttButtonType.
 */
class PttButtonTypeListener implements RadioGroup.OnCheckedChangeListener {
	final CommonPopup popup;

	PttButtonTypeListener(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int type;
		if (checkedId == R.id.radio_group_ptt_button_type_auto)
			type = 0;
		else if (checkedId == R.id.radio_group_ptt_button_type_toggle)
			type = 2;
		else
			type = 1;
		popup.saveButtonType(type);
		CommonPopup.loadPttButtonType(popup);
	}
}
