package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to UpdatePresenceRequest.
 */
public class UpdatePresencePacket extends BasePacket {
}
