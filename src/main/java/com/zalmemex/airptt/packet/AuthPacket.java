package com.zalmemex.airptt.packet;

import java.io.Serializable;

/**
 * The session token from the gateway login, sent to encrypted channels before the stream opens.
 */
public class AuthPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public String token = "";
}
