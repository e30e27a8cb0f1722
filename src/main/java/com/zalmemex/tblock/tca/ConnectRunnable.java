/*
 * Runnable that captures connection parameters at construction and, when run, passes them to the
 * client's lsmpClient connect call. Nothing happens if lsmpClient is null at that moment.
 */
package com.zalmemex.tblock.tca;

class ConnectRunnable implements Runnable {
	
	final TCAClient client;
	
	private final String deviceId;
	private final String deviceUserId;
	private final String appSecretId;
	private final String tenantId;
	private final byte[] payload;
	private final int payloadLength;

	ConnectRunnable(TCAClient client, String deviceId, String deviceUserId, String appSecretId, String tenantId, byte[] payload, int payloadLength) {
		this.client = client;
		this.deviceId = deviceId;
		this.deviceUserId = deviceUserId;
		this.appSecretId = appSecretId;
		this.tenantId = tenantId;
		this.payload = payload;
		this.payloadLength = payloadLength;
	}
	
	public void run() {
		if (this.client.lsmpClient != null) {
			// Each of these four strings defaults to empty, so a null constructor argument reaches
			// connect as "".
			String connectDeviceId = "";
			String connectDeviceUserId = "";
			String connectAppSecretId = "";
			String connectTenantId = "";
			if (this.deviceId != null) {
				connectDeviceId = this.deviceId;
			}

			if (this.deviceUserId != null) {
				connectDeviceUserId = this.deviceUserId;
			}

			if (this.appSecretId != null) {
				connectAppSecretId = this.appSecretId;
			}

			if (this.tenantId != null) {
				connectTenantId = this.tenantId;
			}
			// Connect receives the fixed value "1" in the third position. The payload and
			// payloadLength are passed as given, starting at offset 0.
			this.client.lsmpClient.connect(connectDeviceId, connectDeviceUserId, "1", connectAppSecretId, connectTenantId, this.payload, 0, this.payloadLength);
		}
	}
}
