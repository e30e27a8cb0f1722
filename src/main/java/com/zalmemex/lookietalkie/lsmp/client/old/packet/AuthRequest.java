package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Authenticates a user; the password is signed with the session id (command 2).
 */
public class AuthRequest extends BasePacket {
	private String userId;
	private String userPwd;
	private String clientSystem;

	public AuthRequest() {
		super(2);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public void setClientSystem(String clientSystem) {
		this.clientSystem = clientSystem;
	}
}
