package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AckChatMessageReceivedResponse.
 */
public class AckChatMessageReceivedPacket extends BasePacket {
}
