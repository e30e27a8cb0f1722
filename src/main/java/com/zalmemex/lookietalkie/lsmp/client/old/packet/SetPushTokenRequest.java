package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Registers the device's push token (command 32).
 */
public class SetPushTokenRequest extends BasePacket {
	private String pushToken;

	public SetPushTokenRequest() {
		super(32);
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
}
