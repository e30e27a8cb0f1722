package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to UpdateContactGroupNameRequest.
 */
public class UpdateContactGroupNamePacket extends BasePacket {
}
