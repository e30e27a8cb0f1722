package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to UpdateUserProfileRequest.
 */
public class UpdateUserProfilePacket extends BasePacket {
}
