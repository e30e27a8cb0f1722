package com.zalmemex.airptt.popup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Secure server login id field: OK is enabled only while both the id and the password hold text.
 */
class IdTextWatcher implements TextWatcher {
	final CommonPopup popup;

	IdTextWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnOk.setEnabled(s.length() > 0 && popup.passwordInput.getText().length() > 0);
	}
}
