package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to DeleteContactGroupRequest.
 */
public class DeleteContactGroupPacket extends BasePacket {
}
