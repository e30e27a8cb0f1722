package com.zalmemex.airptt.popup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Chat input field: send is enabled only while the field is enabled (the channel is connected)
 * and holds text other than blanks.
 */
class ChatInputWatcher implements TextWatcher {
	final CommonPopup popup;

	ChatInputWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnSend.setEnabled(popup.chatInput.isEnabled() && s.toString().trim().length() > 0);
	}
}
