package com.zalmemex.airptt.popup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Secure server login password field: OK is enabled only while both the id and the password hold
 * text.
 */
class PasswordTextWatcher implements TextWatcher {
	final CommonPopup popup;

	PasswordTextWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnOk.setEnabled(s.length() > 0 && popup.idInput.getText().length() > 0);
	}
}
