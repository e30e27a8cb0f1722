package com.zalmemex.airptt.packet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the gateway login returns: the channel list (ChannelInfoPacket), the provisioning and the
 * session token.
 */
public class StmChannelConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	public List channelInfoList = new ArrayList();
	public ProvisionInfoPacket provisionInfoPacket = new ProvisionInfoPacket();
	public AuthPacket authPacket = new AuthPacket();
}
