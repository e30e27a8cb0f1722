package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to DeleteContactRequest.
 */
public class DeleteContactPacket extends BasePacket {
}
