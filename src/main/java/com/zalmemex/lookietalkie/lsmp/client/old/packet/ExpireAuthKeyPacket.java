package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to ExpireAuthKeyRequest.
 */
public class ExpireAuthKeyPacket extends BasePacket {
}
