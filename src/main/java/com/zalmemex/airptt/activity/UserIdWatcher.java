package com.zalmemex.airptt.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the login button while both the ID and the password boxes hold text (PasswordWatcher
 * does the same for the password box).
 */
class UserIdWatcher implements TextWatcher {
	final login loginScreen;
	UserIdWatcher(login loginScreen){
		this.loginScreen = loginScreen;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		loginScreen.loginButton.setEnabled(loginScreen.userIdEdit.getText().length() > 0 && loginScreen.passwordEdit.getText().length() > 0);
	}
}
