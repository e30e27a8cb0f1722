package com.zalmemex.airptt.popup;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Server search field: the search button is enabled, and drawn in black, only while a name is
 * typed.
 */
class SearchTextWatcher implements TextWatcher {
	final CommonPopup popup;

	SearchTextWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		boolean hasText = s.toString().trim().length() > 0;
		popup.btnSearch.setEnabled(hasText);
		popup.btnSearch.setTextColor(hasText ? Color.BLACK : Color.GRAY);
	}
}
