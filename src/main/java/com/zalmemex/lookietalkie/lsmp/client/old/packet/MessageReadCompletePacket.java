package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to MessageReadCompleteRequest.
 */
public class MessageReadCompletePacket extends BasePacket {
}
