/*
 * Displays a message passed as a plain Intent string extra rather than in a bundle, and closes
 * with RESULT_OK on its single button.
 */
package com.zalmemex.airptt.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmemex.airptt.R;

/**
 * Shows the Intent's "message" with one OK button, which returns RESULT_OK.
 */
public class OneButtonAlertPopup extends RootPopupActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_one_button_alert);

		((TextView)findViewById(R.id.text_message)).setText(getIntent().getStringExtra("message"));
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Leaving with the back key instead returns RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
