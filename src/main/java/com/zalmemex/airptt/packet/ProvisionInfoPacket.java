package com.zalmemex.airptt.packet;

import java.io.Serializable;

/**
 * Provisioning the gateway sends with the channel list: logo, homepage, location use, upgrade
 * policy, video PTT address and audio settings. Every field is a String and never null.
 */
public class ProvisionInfoPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public String LogoImg = "";
	public String Homepage = "";
	public String GPS = "";
	public String LocationUpdate = "";
	public String minAppVersion = "";
	/** "must" or "select". */
	public String upgrade = "";
	public String upgradeURL = "";
	public String videoPTTUrl = "";
	public String vad = "";
	/** Seconds. */
	public String keepAliveTime = "";
	/** "true" when the server offers group calls. */
	public String GroupCall = "";
}
