package com.zalmemex.airptt.popup;

import android.text.TextWatcher;

/**
 * Base of the popup's field watchers, which act only after the text has changed.
 */
abstract class PopupTextWatcher implements TextWatcher {
	final CommonPopup popup;

	PopupTextWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
