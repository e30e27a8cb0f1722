package com.zalmemex.airptt.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.zalmemex.airptt.service.PlayerService;

/**
 * Decides which hardware keys act as the PTT key: the volume keys, or one key the user picked in
 * the settings. Both the mode and the user key are kept in the app preferences.
 */
public class PTTKeyEvent {
	public enum PTT_BUTTON_MODE {
		volume, user
	}

	private static PTTKeyEvent instance = null;

	private Context context = null;
	private PTT_BUTTON_MODE pttButtonMode = PTT_BUTTON_MODE.volume;
	private int userPTTButtonKey = -1;

	public static synchronized PTTKeyEvent getInstance() {
		if (instance == null)
			instance = new PTTKeyEvent();
		return instance;
	}

	public void create(Context context) {
		this.context = context.getApplicationContext();
		SharedPreferences pref = this.context.getSharedPreferences("WalkieTalkie_DATA", 0);
		userPTTButtonKey = pref.getInt("userPTTButtonKey", -1);
		pttButtonMode = PTT_BUTTON_MODE.valueOf(pref.getString("pttButtonMode", PTT_BUTTON_MODE.volume.name()));
	}

	/**
	 * Returns keyCode when it works as the PTT key (PTT key setting on, and a volume key in volume
	 * mode or the stored key in user mode), otherwise -1.
	 */
	public int getPTTKey(int keyCode) {
		if (!PlayerService.isPTTKeySettingOn)
			return -1;
		if (pttButtonMode == PTT_BUTTON_MODE.user)
			return (keyCode == userPTTButtonKey) ? keyCode : -1;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return keyCode;
		return -1;
	}

	public PTT_BUTTON_MODE getPTTButtonMode() {
		return pttButtonMode;
	}

	public void setPTTButtonMode(PTT_BUTTON_MODE mode) {
		pttButtonMode = mode;
		if (context != null)
			context.getSharedPreferences("WalkieTalkie_DATA", 0).edit().putString("pttButtonMode", mode.name()).commit();
	}

	public int getUserPTTButtonKey() {
		return userPTTButtonKey;
	}

	public void setUserPTTButtonKey(int keyCode) {
		userPTTButtonKey = keyCode;
		if (context != null)
			context.getSharedPreferences("WalkieTalkie_DATA", 0).edit().putInt("userPTTButtonKey", keyCode).commit();
	}
}
