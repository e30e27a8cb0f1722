package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to UpdateContactRequest.
 */
public class UpdateContactPacket extends BasePacket {
}
