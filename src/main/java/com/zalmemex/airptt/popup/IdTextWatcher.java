package com.zalmemex.airptt.popup;

import android.text.Editable;

/**
 * Secure server login id field (and, as PasswordTextWatcher, the password field): OK is enabled
 * only while both the id and the password hold text.
 */
class IdTextWatcher extends PopupTextWatcher {

	IdTextWatcher(CommonPopup popup) {
		super(popup);
	}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnOk.setEnabled(popup.idInput.getText().length() > 0 && popup.passwordInput.getText().length() > 0);
	}
}
