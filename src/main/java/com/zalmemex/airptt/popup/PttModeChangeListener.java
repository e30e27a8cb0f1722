package com.zalmemex.airptt.popup;

import android.widget.RadioGroup;

import com.zalmemex.airptt.R;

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
		CommonPopup.channel_type = (checkedId == R.id.radio_all_channel) ? CommonPopup.CHANNEL_ALL : CommonPopup.CHANNEL_CURRENT;
		popup.stopPttPlayerWhilePhone();
		popup.btnPlayAll.setBackgroundResource(R.drawable.bt_play_normal);
		popup.changePttList();
	}
}
