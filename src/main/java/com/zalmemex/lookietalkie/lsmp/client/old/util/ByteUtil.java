package com.zalmemex.lookietalkie.lsmp.client.old.util;

/**
 * Byte helpers for the log.
 */
public final class ByteUtil {

	/**
	 * Two lowercase hex digits a byte, e.g. {0x0f, (byte) 0xf1} gives "0ff1".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
