package com.zalmemex.airptt.activity;

/**
 * Enables the login button while both the password and the ID boxes hold text.
 */
class PasswordWatcher extends UserIdWatcher {
	PasswordWatcher(login loginScreen){
		super(loginScreen);
	}
}
