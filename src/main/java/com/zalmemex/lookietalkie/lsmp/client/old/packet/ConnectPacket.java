package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to ConnectRequest: the new session and the server's settings.
 */
public class ConnectPacket extends BasePacket {
	public String sessionId;
	public String serverVersion;
	private String authErrorCode;
	private String authInfo;

	public String getAuthErrorCode() {
		return authErrorCode;
	}

	public String getAuthInfo() {
		return authInfo;
	}
}
