package com.zalmemex.airptt.popup;

/**
 * Secure server login password field: the same check as the id field's.
 */
class PasswordTextWatcher extends IdTextWatcher {

	PasswordTextWatcher(CommonPopup popup) {
		super(popup);
	}
}
