package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to AckNotificationMessageResponse.
 */
public class AckNotificationMessagePacket extends BasePacket {
}
