package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Authenticates a user without the extra client details of AuthRequest (command 5).
 */
public class AuthOnlyRequest extends BasePacket {
	private String userId;
	private String userPwd;

	public AuthOnlyRequest() {
		super(5);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
