package com.zalmemex.airptt.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Watches the user name box of the main screen. The name is applied only by btn_save or the IME
 * done action, so a change is only logged here.
 */
class UserNameWatcher implements TextWatcher {
	final WalkieTalkie walkieTalkie;
	UserNameWatcher(WalkieTalkie walkieTalkie){
		this.walkieTalkie = walkieTalkie;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if (Logger.isDebugEnabled()) Logger.debug(wtConst.TAGS, "edit_userName afterTextChanged length=" + s.length());
	}
}
