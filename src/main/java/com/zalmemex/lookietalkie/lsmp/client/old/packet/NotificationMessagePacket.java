package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Event: a notification message arrived.
 */
public class NotificationMessagePacket extends BasePacket {
	public String notification;
}
