package com.zalmemex.airptt.popup;

import android.view.View;
import android.widget.RadioGroup;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.core.PTTKeyEvent;

/**
 * PTT key radio: the volume keys or a user key. The user key row is shown only in user mode,
 * where CommonPopup.onKeyDown captures the next key pressed.
 */
class PttButtonModeListener implements RadioGroup.OnCheckedChangeListener {
	final CommonPopup popup;

	PttButtonModeListener(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio_group_ptt_key_user)
		{
			PTTKeyEvent.getInstance().setPTTButtonMode(PTTKeyEvent.PTT_BUTTON_MODE.user);
			popup.layoutUserKey.setVisibility(View.VISIBLE);
		}
		else
		{
			PTTKeyEvent.getInstance().setPTTButtonMode(PTTKeyEvent.PTT_BUTTON_MODE.volume);
			popup.layoutUserKey.setVisibility(View.GONE);
		}
	}
}
