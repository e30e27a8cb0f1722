package com.zalmemex.airptt.popup;

import android.text.Editable;

/**
 * Chat input field: send is enabled only while the field is enabled (the channel is connected)
 * and holds text other than blanks.
 */
class ChatInputWatcher extends PopupTextWatcher {

	ChatInputWatcher(CommonPopup popup) {
		super(popup);
	}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnSend.setEnabled(popup.chatInput.isEnabled() && s.toString().trim().length() > 0);
	}
}
