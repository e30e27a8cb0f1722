package com.zalmemex.airptt.popup;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Maximum storage field: the apply button is enabled only while a value is typed.
 */
class MaxStorageWatcher implements TextWatcher {
	final CommonPopup popup;

	MaxStorageWatcher(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		popup.btnApplyStorage.setEnabled(s.length() > 0);
	}
}
