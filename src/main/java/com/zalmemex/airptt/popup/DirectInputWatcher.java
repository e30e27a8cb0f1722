package com.zalmemex.airptt.popup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Direct input search field: OK is enabled only while an address is typed.
 */
class DirectInputWatcher implements TextWatcher {
	final CommonPopup popup;

	DirectInputWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnOk.setEnabled(s.toString().trim().length() > 0);
	}
}
