package com.zalmemex.airptt.popup;

import android.graphics.Color;
import android.text.Editable;

/**
 * Server search field: the search button is enabled, and drawn in black, only while a name is
 * typed.
 */
class SearchTextWatcher extends PopupTextWatcher {

	SearchTextWatcher(CommonPopup popup) {
		super(popup);
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean hasText = s.toString().trim().length() > 0;
		popup.btnSearch.setEnabled(hasText);
		popup.btnSearch.setTextColor(hasText ? Color.BLACK : Color.GRAY);
	}
}
