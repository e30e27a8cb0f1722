/*
 * Registers one broadcast receiver, on the first setApplicationContext call, for headset
 * connection, headset audio and SCO state changes. Each broadcast becomes a message to the main
 * screen's handler, with beeps on connect and disconnect. bluetoothSpeakerOn and
 * bluetoothSpeakerOff start and stop SCO through PTTBTHeadsetManager, using PTTAudioManager's
 * audio manager. requestBluetoothOff(true) unregisters the receiver and forgets the context, so a
 * later setApplicationContext registers it again.
 */
package com.zalmemex.airptt.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.audio.PTTBeepManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Follows the Bluetooth headset: tells the main screen when it connects (110), disconnects (105),
 * when its SCO link (102) or audio (103) changes, plays the on/off beeps and routes the audio to it.
 */
public class PTTBluetoothManager {

	private static PTTBluetoothManager instance;

	/**
	 * Non-null exactly while the receiver is registered, so it guards against registering twice
	 * and against unregistering twice.
	 */
	private Context context;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			// Obtained before the action is checked; a connection state other than connected or
			// disconnected returns without sending it.
			Message msg = Message.obtain();
			if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
				// A missing extra counts as disconnected, which gives 105 and the off beep.
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					msg.what = 110;
					PTTBeepManager.getInstance().play(PTTBeepManager.BEEP_TYPE.bluetooth_on_song, false);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					msg.what = 105;
					PTTBeepManager.getInstance().play(PTTBeepManager.BEEP_TYPE.bluetooth_off_song, false);
				} else {
					return;
				}
			} else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
				msg.what = 103;
				// The headset audio state travels in the message's data bundle, and is -1 when the
				// extra is absent.
				msg.getData().putInt(BluetoothProfile.EXTRA_STATE, intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
			} else {
				// Only the SCO update action reaches here, since the filter holds three actions.
				msg.what = 102;
			}
			// With no handler registered, the message is dropped.
			Handler handler = PTTContextManager.getInstance().getWalkieTalkieHander();
			if (handler != null)
				handler.sendMessage(msg);
		}
	};

	public static PTTBluetoothManager getInstance() {
		if (instance == null) {
			instance = new PTTBluetoothManager();
		}
		return instance;
	}

	public void setApplicationContext(Context context) {
		// A second call while registered is ignored, even with a different context.
		if (this.context != null)
			return;
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		context.registerReceiver(receiver, filter);
	}

	public boolean isConnectedBluetooth() {
		return context != null && PTTBTHeadsetManager.getInstance().isHeadsetConnected(context);
	}

	/**
	 * Stops routing audio to the headset; with unregister, also stops following it.
	 */
	public void requestBluetoothOff(boolean unregister) {
		// Nothing to do before setApplicationContext has run.
		if (context == null)
			return;
		bluetoothSpeakerOff();
		if (unregister) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}

	/**
	 * Routes the audio to the headset, unless the speakerphone is on.
	 */
	public void bluetoothSpeakerOn() {
		AudioManager am = PTTAudioManager.getInstance().getAudioManager();
		// The SCO check stops repeated calls from starting SCO twice. With the speakerphone on,
		// the audio stays on the speaker.
		if (isConnectedBluetooth() && am != null && !am.isSpeakerphoneOn() && !am.isBluetoothScoOn()) {
			if (Logger.isDebugEnabled())
				Logger.debug(wtConst.TAGS, "bluetoothSpeakerOn");
			PTTBTHeadsetManager.getInstance().startBluetoothSCO(am, context);
		}
	}

	public void bluetoothSpeakerOff() {
		AudioManager am = PTTAudioManager.getInstance().getAudioManager();
		// Acts only while SCO is on, so a repeated call does nothing.
		if (am != null && am.isBluetoothScoOn()) {
			if (Logger.isDebugEnabled())
				Logger.debug(wtConst.TAGS, "bluetoothSpeakerOff");
			PTTBTHeadsetManager.getInstance().stopBluetoothSCO(am);
		}
	}
}
