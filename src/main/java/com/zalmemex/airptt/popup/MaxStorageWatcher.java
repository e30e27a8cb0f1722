package com.zalmemex.airptt.popup;

import android.text.Editable;

/**
 * Maximum storage field: the apply button is enabled only while a value is typed.
 */
class MaxStorageWatcher extends PopupTextWatcher {

	MaxStorageWatcher(CommonPopup popup) {
		super(popup);
	}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnApplyStorage.setEnabled(s.length() > 0);
	}
}
