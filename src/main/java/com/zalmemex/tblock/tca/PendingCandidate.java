package com.zalmemex.tblock.tca;

import org.webrtc.IceCandidate;

/**
 * Pairs an ICE candidate with its connection ID. Both fields are public and start out null.
 */
class PendingCandidate {
	
	final TCAClient client;
	
	public IceCandidate candidate;
	public String connectionId;

	PendingCandidate(TCAClient client) {
		this.client = client;
	}
}
