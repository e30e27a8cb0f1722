package com.zalmemex.airptt.core;

import java.io.Serializable;

import com.zalmemex.airptt.client.wtConst;

/**
 * Where a channel slot reaches its gateway (base URL, and the IP or domain it came from), and
 * whether its channel was connected when the app last stopped.
 */
public class PTTInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String fullUrl = "";
	public String ipAddress = "";
	public String domain = "";
	public boolean lastConnectedStatus = false;

	/** Gateway base URL built from an IP (PTTHttpClient.getURL). */
	public void setFullIp(String url) {
		fullUrl = url;
		ipAddress = android.net.Uri.parse(url).getHost();
	}

	/** Gateway base URL built from a domain. */
	public void setFullDoamin(String url) {
		fullUrl = url;
		domain = android.net.Uri.parse(url).getHost();
	}

	/** A typed IP, reached on the default gateway port. */
	public void setIPAddress(String ip) {
		ipAddress = ip;
		fullUrl = PTTHttpClient.getURL(ip, String.valueOf(wtConst.GW_HTTP_PORT));
	}

	/** A typed domain, reached on the default gateway port. */
	public void setDomain(String domain) {
		this.domain = domain;
		fullUrl = PTTHttpClient.getURL(domain, String.valueOf(wtConst.GW_HTTP_PORT));
	}

	@Override
	public String toString() {
		return "PTTInfo[" + fullUrl + " ip=" + ipAddress + " domain=" + domain + " last=" + lastConnectedStatus + "]";
	}
}
