package com.zalmemex.airptt.popup;

import android.widget.RadioGroup;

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
		if (checkedId == 2131361822)
			type = 0;
		else if (checkedId == 2131361824)
			type = 2;
		else
			type = 1;
		popup.saveButtonType(type);
		CommonPopup.loadPttButtonType(popup);
	}
}
