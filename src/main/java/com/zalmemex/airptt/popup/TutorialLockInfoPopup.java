package com.zalmemex.airptt.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalmemex.airptt.R;

/**
 * The lock-info tutorial bubble the main screen lays over its controls (TutorialServerInfoPopup
 * is the server-info one). It is measured when made, so the screen can place it by its height
 * right after adding it.
 */
public class TutorialLockInfoPopup extends FrameLayout {

	public TutorialLockInfoPopup(Context context) {
		this(context, R.layout.tutorial_lock_info);
	}

	TutorialLockInfoPopup(Context context, int layout) {
		super(context);
		LayoutInflater.from(context).inflate(layout, this, true);
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** Any tap on the bubble, its close icon included, runs the listener. */
	public void setOnCloseClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
