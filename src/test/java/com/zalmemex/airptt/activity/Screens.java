package com.zalmemex.airptt.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Walks the app's screens under Robolectric for the start command and the tests: opens the
 * activity an intent names, runs the main looper while the app works on its threads, follows the
 * next activity the app starts, and tells what a screen shows.
 */
class Screens {

	/** Runs the main looper until done holds or ms of real time have passed; returns done. */
	static boolean runUntil(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs right after each screen's create, before it starts (the start command's host part). */
	static Runnable created = () -> {};

	/** Creates, starts and resumes the activity the intent names. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).create();
		created.run();
		return screen.start().postCreate(null).resume().visible().topActivityResumed(true).get();
	}

	/** Opens the next activity the app starts within ms, or returns null. */
	static Activity next(long ms) throws ClassNotFoundException {
		Intent[] started = new Intent[1];
		runUntil(ms, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0] == null ? null : open(started[0]);
	}

	/** "name: text | text ...", the texts of the shown labels and buttons (typed boxes left out). */
	static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0)
			sb.append(sb.charAt(sb.length() - 1) == ':' ? " " : " | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), sb);
	}
}
