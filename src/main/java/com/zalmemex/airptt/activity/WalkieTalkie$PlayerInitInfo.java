package com.zalmemex.airptt.activity;

import android.content.Context;

import com.zalmemex.airptt.packet.AuthPacket;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.ProvisionInfoPacket;
import com.zalmemex.airptt.packet.ServerInfoPacket;

/**
 * Holder of values passed together for player setup. Fields start null, and the channel password
 * starts empty.
 */
public class WalkieTalkie$PlayerInitInfo {
	
	public Context context = null; 	
	public ServerInfoPacket curServer = null;
	public ChannelInfoPacket curChannel = null;	
	public ProvisionInfoPacket provision = null;
	public AuthPacket authPacket = null;
	public String chPassword = "";
}
