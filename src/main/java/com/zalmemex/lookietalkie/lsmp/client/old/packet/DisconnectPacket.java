package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to DisconnectRequest.
 */
public class DisconnectPacket extends BasePacket {
}
