/*
 * Sets the question text from the launch bundle, reports the pressed button to the caller as the
 * activity result, then closes.
 */
package com.zalmemex.airptt.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

/**
 * Asks the user to confirm the "message" of the launch bundle. OK returns RESULT_OK, cancel
 * RESULT_CANCELED.
 */
public class ConfirmPopup extends RootPopupActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_confirm);

		Bundle args = getIntent().getBundleExtra(wtConst.BUNDLE);
		// Without the bundle the text stays as the layout defines it.
		if (args != null)
			((TextView)findViewById(R.id.text_confirm_msg)).setText(args.getString("message"));
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel counts as a refusal, and leaving with the back key sets no result, which the
		// caller also receives as RESULT_CANCELED.
		setResult(v.getId() == R.id.btn_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
