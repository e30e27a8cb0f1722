package com.zalmemex.airptt.popup;

import android.os.Bundle;
import android.view.View;

import com.zalmemex.airptt.R;

/**
 * Asks whether to leave the current app mode for the mode selection. OK returns RESULT_OK.
 */
public class DeleteInfoPopup extends RootPopupActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_deleteinfo);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(v.getId() == R.id.btn_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
