/*
 * Checks whether a Bluetooth headset is connected, and turns on and off the SCO link that routes
 * communication audio to it. It only talks to BluetoothAdapter and AudioManager, and callers reach
 * it through the one instance from getInstance.
 */
package com.zalmemex.airptt.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Bluetooth headset state and the SCO audio link that carries PTT audio to it.
 */
public class PTTBTHeadsetManager {

	private static PTTBTHeadsetManager instance;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static PTTBTHeadsetManager getInstance() {
		if (instance == null) {
			instance = new PTTBTHeadsetManager();
		}
		return instance;
	}

	/**
	 * True when a Bluetooth headset is connected to the phone.
	 */
	public boolean isHeadsetConnected(Context context) {
		// A missing Bluetooth permission raises SecurityException, which is answered as not
		// connected. No adapter or Bluetooth switched off also gives false.
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null && adapter.isEnabled()
					&& adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (SecurityException e) {
			Logger.error(wtConst.TAGS, "isHeadsetConnected", e);
			return false;
		}
	}

	public void startBluetoothSCO(AudioManager audioManager, Context context) {
		if (Logger.isDebugEnabled())
			Logger.debug(wtConst.TAGS, "startBluetoothSCO");
		// The communication mode is set before SCO starts, since SCO carries voice-call audio.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.startBluetoothSco();
		audioManager.setBluetoothScoOn(true);
	}

	public void stopBluetoothSCO(AudioManager audioManager) {
		if (Logger.isDebugEnabled())
			Logger.debug(wtConst.TAGS, "stopBluetoothSCO");
		// Undoes the start steps in reverse order; the audio mode stays as startBluetoothSCO set
		// it.
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
	}
}
