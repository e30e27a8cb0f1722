/*
 * Shows a titled text field with OK and Cancel buttons. onCreate picks the title and the keyboard
 * from the popup type in the intent's bundle. onClick then finishes the activity, returning the
 * typed text on OK or a cancelled result otherwise.
 */
package com.zalmemex.airptt.popup;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;

/**
 * Asks for one line of input: a private channel's password (POPUP_TYPE_PASSWD) or a channel
 * number (POPUP_TYPE_CHANNEL_NUM). OK returns the text under wtConst.RESULT.
 */
public class TwoButtonEditPopup extends RootPopupActivity implements View.OnClickListener {
	EditText editContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_twobutton_edit);

		Bundle args = getIntent().getBundleExtra(wtConst.BUNDLE);
		// A missing bundle or type gives null, which falls to the channel number branch.
		String type = (args != null) ? args.getString(wtConst.POPUP_TYPE) : null;

		TextView textTitle = (TextView)findViewById(R.id.text_popup_title);
		editContent = (EditText)findViewById(R.id.edit_twobutton_content);
		if (wtConst.POPUP_TYPE_PASSWD.equals(type))
		{
			textTitle.setText(R.string.enter_channel_password);
			editContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		else
		{
			textTitle.setText(R.string.enter_channel_number);
			// The text still comes back as a String, which the caller must parse.
			editContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok)
		{
			Intent intent = new Intent();
			intent.putExtra(wtConst.RESULT, editContent.getText().toString());
			setResult(RESULT_OK, intent);
		}
		else
		{
			// Any click other than OK returns RESULT_CANCELED with no data.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
