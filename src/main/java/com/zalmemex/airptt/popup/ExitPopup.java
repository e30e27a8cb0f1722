/*
 * Chooses one of five confirmation texts from the bundle's mode string, filling the launcher app
 * name into the three launcher texts, and reports OK or cancel as the activity result.
 */
package com.zalmemex.airptt.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

/**
 * Two-button question for exit, logout and the logins a launcher app asks for. The bundle's
 * TWO_BTN_VIEW_MODE picks the text, LauncherAppName names the launcher. OK returns RESULT_OK.
 */
public class ExitPopup extends RootPopupActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_exit);

		Bundle args = getIntent().getBundleExtra(wtConst.BUNDLE);
		// A missing bundle or mode falls through to the plain exit question.
		String mode = (args != null) ? args.getString("TWO_BTN_VIEW_MODE") : null;
		String appName = (args != null) ? args.getString("LauncherAppName") : null;
		// A missing name is shown as nothing rather than passed to the format as null.
		if (appName == null)
			appName = "";

		String text;
		// equals is called on the constants, so a null mode matches none of them and reaches the
		// default text.
		if ("TWO_BTN_LOGOUT".equals(mode))
			text = getString(R.string.logout_confirm);
		else if ("TWO_BTN_LAUNCHER_LOGIN_FOR_STANDARD".equals(mode))
			text = getString(R.string.launcher_login_confirm, appName);
		else if ("TWO_BTN_LAUNCHER_LOGIN_NOT_EQUAL_IP".equals(mode))
			text = getString(R.string.launcher_login_other_server, appName);
		else if ("TWO_BTN_LAUNCHER_LOGIN_NOT_EQUAL_ID".equals(mode))
			text = getString(R.string.launcher_login_other_id, appName);
		else
			text = getString(R.string.exit_confirm);
		((TextView)findViewById(R.id.text_exit)).setText(text);

		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cancel, like the back key, returns RESULT_CANCELED.
		setResult(v.getId() == R.id.btn_ok ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}
