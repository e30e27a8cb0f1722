package com.zalmemex.airptt.popup;

import android.text.Editable;

/**
 * Direct input search field: OK is enabled only while an address is typed.
 */
class DirectInputWatcher extends PopupTextWatcher {

	DirectInputWatcher(CommonPopup popup) {
		super(popup);
	}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnOk.setEnabled(s.toString().trim().length() > 0);
	}
}
