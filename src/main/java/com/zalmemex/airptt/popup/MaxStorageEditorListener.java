package com.zalmemex.airptt.popup;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Maximum storage field: the keyboard's done action applies the value and hides the keyboard.
 */
class MaxStorageEditorListener implements TextView.OnEditorActionListener {
	final CommonPopup popup;

	MaxStorageEditorListener(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
		// 6 is the IME "done" action
		if (actionId != 6)
			return false;
		popup.applyMaxStorageInput();
		((InputMethodManager)popup.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textview.getWindowToken(), 0);
		popup.editMaxStorage.clearFocus();
		return true;
	}
}
