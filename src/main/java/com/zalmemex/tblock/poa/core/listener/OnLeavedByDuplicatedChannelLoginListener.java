package com.zalmemex.tblock.poa.core.listener;

/**
 * Told when the relay ended this session because the same user joined the channel again.
 */
public interface OnLeavedByDuplicatedChannelLoginListener {
	void onLeavedByDuplicatedChannelLogin();
}
