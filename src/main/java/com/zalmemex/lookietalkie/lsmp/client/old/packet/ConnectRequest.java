/*
 * Request that opens a session. Its eight string fields describe the device, the app's id and
 * secret id, the protocol version and a tenant, and each is written as the element of the same
 * name.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Opens a session: the device, app and protocol this client speaks (command 1).
 */
public class ConnectRequest extends BasePacket {
	private String deviceId;
	private String deviceUserId;
	private String osVersion;
	private String appId;
	/**
	 * The app secret id travels in the body as plain element text like every other field.
	 */
	private String appSecretId;
	private String protocolVersion;
	private String deviceInfo;
	private String tenantId;

	/**
	 * The command code is set once here, and callers only fill the fields before sending.
	 */
	public ConnectRequest() {
		super(1);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceUserId(String deviceUserId) {
		this.deviceUserId = deviceUserId;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSecretId(String appSecretId) {
		this.appSecretId = appSecretId;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
