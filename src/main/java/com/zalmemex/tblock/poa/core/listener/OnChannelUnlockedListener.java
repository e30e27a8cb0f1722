package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when the holder of the channel talk lock releases it.
 */
public interface OnChannelUnlockedListener {
	void onChannelUnlocked(String lockerId, String lockerName);
}
