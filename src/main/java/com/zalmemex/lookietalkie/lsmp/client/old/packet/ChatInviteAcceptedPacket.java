/*
 * Event body naming the room and the accepting user, with that user's address, port, device id,
 * network type and media info.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: an invited user accepted (or joined) a room.
 */
public class ChatInviteAcceptedPacket extends BasePacket {
	/**
	 * These are public fields without getters. The codec reads them like the private ones, since
	 * every String field belongs to the body.
	 */
	public String additionalInfo1;
	public String additionalInfo2;
	public String additionalInfo3;
	private String chatId;
	private String userId;
	private String address;
	private String mediaInfo;
	/**
	 * The port stays a string and is never converted to a number here.
	 */
	private String port;
	private String deviceId;
	private String networkType;

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getAddress() {
		return address;
	}

	public String getMediaInfo() {
		return mediaInfo;
	}

	public String getPort() {
		return port;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getNetworkType() {
		return networkType;
	}
}
