/*
 * Registers and unregisters SystemEventListner with the AudioManager as the media button receiver.
 * It names the receiver by package and class name so that the system can deliver button intents to
 * it.
 */
package com.zalmemex.airptt.br;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

/**
 * Registers the app's media button receiver (SystemEventListner), so that a headset button press
 * reaches the app.
 */
public class MediaButtonReceiver {

	private static MediaButtonReceiver instance;

	public static MediaButtonReceiver getInstance() {
		if (instance == null) {
			instance = new MediaButtonReceiver();
		}
		return instance;
	}

	/**
	 * Built fresh on each call. Register and unregister build equal names, so unregistering
	 * matches the earlier registration.
	 */
	private ComponentName component(Context context) {
		return new ComponentName(context.getPackageName(), SystemEventListner.class.getName());
	}

	public void registerMediaButtonEvent(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(component(context));
	}

	public void unregisterMediaButtonEvent(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.unregisterMediaButtonEventReceiver(component(context));
	}
}
