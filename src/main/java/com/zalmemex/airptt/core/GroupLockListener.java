/*
 * Keeps the PTTPlayer's group lock state in step with the engine's lock callbacks and forwards
 * each outcome to the player's handler. A failed lock and a successful lock both post a message
 * with what 1127, told apart by a success value of "false" or "true". Both of these clear
 * starting, record the locker's name and set groupLocked. An unlock posts 1128 and clears the name
 * and the flag, while the lock-info response is only logged.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnGroupLockListener;

class GroupLockListener implements OnGroupLockListener{
	final PTTPlayer player;
	GroupLockListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void OnFailLockGroup(String receiverID, String lockerID, String lockerName, int groupID) {
			// A failed lock still sets groupLocked and records lockerName, the same state the
			// success path sets; only the bundle's success value and its missing location, time
			// and sample rate differ.
			FileLogger.write("===========================\n OnFailLockGroup"
					, "\n receiverID : " + receiverID + "\n lockerID : " + lockerID
					+ "\n lockerName : " + lockerName + "\n groupID : " + groupID + "\n===========================");
			
			Message msg = Message.obtain();
			msg.what = 1127;	
			Bundle bundle = new Bundle();
			// success is stored as the text "true" or "false" through putCharSequence, not as a
			// boolean, so the receiver must compare strings.
			bundle.putCharSequence("success", String.valueOf(false));
			bundle.putCharSequence("lockerId", lockerID);
			bundle.putCharSequence("userName", lockerName);
			
			msg.setData(bundle);
			player.starting = false;
			// The name is written through channelView.player but cleared and logged through
			// player.lockerName in OnUnlockedGroup.
			player.channelView.player.lockerName = lockerName;
			player.groupLocked = true;
			if (null != player.handler)
				player.handler.sendMessage(msg);
	}

	@Override
	public void OnLockedGroup(String receiverID, String lockerID, String lockerName, String sdp,
			String location, String lockedTime, int groupID) {
		// The sample rate is parsed from the locker's SDP, with 8000 passed to the parser as the
		// fallback; the result goes into the bundle as audioSampleRate.
		int sampleRate  = player.parseAudioSdpToSampleRate(sdp, 8000);
		FileLogger.write("===========================\n OnLockedGroup"
				, "\n receiverID : " + receiverID + "\n lockerID : " + lockerID
				+ "\n lockerName : " + lockerName + "\n location : " + location
				+ "\n lockedTime : " + lockedTime + "\n groupID : " + groupID
				+ "\n audioSampleRate : " + sampleRate
				+ "\n===========================");
		
		Message msg = Message.obtain();
		msg.what = 1127;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("success", String.valueOf(true));
		bundle.putCharSequence("lockerId", lockerID);
		bundle.putCharSequence("userName", lockerName);
		bundle.putCharSequence("location", location);
		bundle.putCharSequence("lockedTime", lockedTime);
		bundle.putInt("audioSampleRate", sampleRate);
		
		msg.setData(bundle);
		player.starting = false;
		player.channelView.player.lockerName = lockerName;
		player.groupLocked = true;
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}

	@Override
	public void OnUnlockedGroup(String receiverID, String lockerID, String lockerName, int groupID) {
		// The log shows the name stored by the last lock callback, read before it is reset below,
		// while the bundle carries the lockerName argument.
		FileLogger.write("===========================\n OnUnlockedGroup"
				, "\n receiverID : " + receiverID 
				+ "\n lockerID : " + lockerID
				+ "\n lockerName : " + player.lockerName
				+ "\n groupID : " + groupID
				+ "\n===========================");

		Message msg = Message.obtain();
		msg.what = 1128;
		Bundle bundle = new Bundle();
		bundle.putCharSequence("lockerId", lockerID);
		bundle.putCharSequence("userName", lockerName);
		
		msg.setData(bundle);
		// Unlock clears the stored name to an empty string rather than null and drops the
		// groupLocked flag set by both lock callbacks.
		player.lockerName = "";
		player.groupLocked = false;
		if (null != player.handler)
			player.handler.sendMessage(msg);
	}

	@Override
	public void OnResponseGroupLockInfo(String receiverID, String lockerID, String lockerName, String sdp,
			String location, String lockedTime, int reponseCode, int groupID) {
		// Lock-info responses change no player state and post no message. The response code and
		// SDP are not even logged.
		FileLogger.write("===========================\n OnResponseGroupLockInfo"
				, "\n receiverID : " + receiverID + "\n lockerID : " + lockerID
				+ "\n lockerName : " + lockerName + "\n location : " + location
				+ "\n lockedTime : " + lockedTime + "\n groupID : " + groupID
				+ "\n===========================");
	}
}
