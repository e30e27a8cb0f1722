package com.zalmemex.tblock.tca;

/**
 * Connects through lsmpClient, with null strings replaced by "".
 */
class ConnectRunnable implements Runnable {
	
	final TCAClient client;
	
	private final String mediaId;
	private final String peerId;
	private final String serverInfo;
	private final String serviceType;
	private final byte[] payload;
	private final int option;

	ConnectRunnable(TCAClient client, String mediaId, String peerId, String serverInfo, String serviceType, byte[] payload, int option) {
		this.client = client;
		this.mediaId = mediaId;
		this.peerId = peerId;
		this.serverInfo = serverInfo;
		this.serviceType = serviceType;
		this.payload = payload;
		this.option = option;
	}
	
	public void run() {
		// Does nothing when there is no lsmpClient.
		if (this.client.lsmpClient != null) {
			String connectMediaId = "";
			String connectPeerId = "";
			String connectServerInfo = "";
			String connectServiceType = "";
			if (this.mediaId != null) {
				connectMediaId = this.mediaId;
			}

			if (this.peerId != null) {
				connectPeerId = this.peerId;
			}

			if (this.serverInfo != null) {
				connectServerInfo = this.serverInfo;
			}

			if (this.serviceType != null) {
				connectServiceType = this.serviceType;
			}
			// payload is passed as given, even when null. The "1" and the 0 are fixed for every
			// connect.
			this.client.lsmpClient.connect(connectMediaId, connectPeerId, "1", connectServerInfo, connectServiceType, this.payload, 0, this.option);
		}
	}
}
