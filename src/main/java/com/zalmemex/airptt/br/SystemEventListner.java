/*
 * Turns ACTION_MEDIA_BUTTON broadcasts for the headset hook key into lock calls on the running
 * WalkieTalkie, each with argument 1. PlayerService's static flags hold the earphone setting and
 * whether a press is down between broadcasts.
 */
package com.zalmemex.airptt.br;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

/**
 * The headset button: with the press-and-hold earphone setting a press takes the talk lock and the
 * release gives it back; otherwise each press toggles it.
 */
public class SystemEventListner extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
			return;
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		WalkieTalkie walkieTalkie = WalkieTalkie.instance;
		// Ignored when no WalkieTalkie instance exists, or for any key other than the headset
		// hook.
		if (event == null || walkieTalkie == null || event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK)
			return;

		if (Logger.isDebugEnabled())
			Logger.debug(wtConst.TAGS, "media button action=" + event.getAction() + ", pressHold=" + PlayerService.isEarPhonePressHold);

		if (PlayerService.isEarPhonePressHold) {
			// isMediaButtonPress pairs one down with one up. Repeated downs from a held key lock
			// only once, and an up with no earlier down is ignored.
			if (event.getAction() == KeyEvent.ACTION_DOWN && !PlayerService.isMediaButtonPress) {
				PlayerService.isMediaButtonPress = true;
				walkieTalkie.LockPress(1);
			} else if (event.getAction() == KeyEvent.ACTION_UP && PlayerService.isMediaButtonPress) {
				PlayerService.isMediaButtonPress = false;
				walkieTalkie.UnLockPress(1);
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			walkieTalkie.LockOrUnlockPress(1);
		}
	}
}
