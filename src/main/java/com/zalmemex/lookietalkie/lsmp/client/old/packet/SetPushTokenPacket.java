package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to SetPushTokenRequest.
 */
public class SetPushTokenPacket extends BasePacket {
}
