package com.zalmemex.airptt.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button while both the password and the ID boxes hold text.
 */
class PasswordWatcher implements TextWatcher {
	final login loginScreen;
	PasswordWatcher(login loginScreen){
		this.loginScreen = loginScreen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		loginScreen.loginButton.setEnabled(s.length() > 0 && loginScreen.userIdEdit.getText().length() > 0);
	}
}
