package com.zalmemex.airptt.popup;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Posted by CommonPopup.showKeyboardDelayed: focuses the field and opens the soft keyboard on it.
 */
class FocusPostRunnable implements Runnable {
	final CommonPopup popup;
	final EditText edit;

	FocusPostRunnable(CommonPopup popup, EditText edit) {
		this.popup = popup;
		this.edit = edit;
	}

	@Override
	public void run() {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager)popup.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}
}
