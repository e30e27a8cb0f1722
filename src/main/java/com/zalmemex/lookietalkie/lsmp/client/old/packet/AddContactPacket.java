package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AddContactRequest.
 */
public class AddContactPacket extends BasePacket {
}
