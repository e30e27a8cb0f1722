package com.zalmemex.airptt.popup;

import android.widget.RadioGroup;

/**
 * PTT history radio: current channel or all channels. Playback stops and the folders are loaded
 * again for the new scope.
 */
class PttModeChangeListener implements RadioGroup.OnCheckedChangeListener {
	final CommonPopup popup;

	PttModeChangeListener(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		CommonPopup.channel_type = (checkedId == 2131361935) ? CommonPopup.CHANNEL_ALL : CommonPopup.CHANNEL_CURRENT;
		popup.stopPttPlayerWhilePhone();
		popup.btnPlayAll.setBackgroundResource(2130837781);
		popup.changePttList();
	}
}
