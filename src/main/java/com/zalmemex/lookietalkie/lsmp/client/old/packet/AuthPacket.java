/*
 * Reply body read after AuthRequest. Each private field is set from the XML element of the same
 * name, so the class offers getters only. Renaming a field stops it from being filled.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AuthRequest: the user's account details.
 */
public class AuthPacket extends BasePacket {
	private String userId;
	private String authKey;
	private String userName;
	private String nickName;
	private String profileImageUrl;
	private String statusMessage;
	private String phoneNumber;
	private String email;
	/**
	 * Server and expiry times stay as the raw strings sent, and nothing here parses them.
	 */
	private String serverTime;
	private String expireTime;
	/**
	 * These stay null unless the server puts these elements in the body.
	 */
	private String authErrorCode;
	private String authInfo;

	public String getUserId() {
		return userId;
	}

	public String getAuthKey() {
		return authKey;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getAuthErrorCode() {
		return authErrorCode;
	}

	public String getAuthInfo() {
		return authInfo;
	}
}
