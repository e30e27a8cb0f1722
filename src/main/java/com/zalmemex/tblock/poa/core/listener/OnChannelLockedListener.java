package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of the channel talk lock: granted to a user (success true, to all), or refused to this user (success false, with the current holder). totSec is the holder's talk time limit, 0 for none.
 */
public interface OnChannelLockedListener {
	void onChannelLocked(boolean success, String lockerId, String lockerName, String location, int totSec);
}
