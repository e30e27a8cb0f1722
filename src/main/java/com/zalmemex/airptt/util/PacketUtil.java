package com.zalmemex.airptt.util;

/**
 * Byte helpers for the recorded packets and files.
 */
public class PacketUtil {

	/**
	 * Joins four bytes into an int, b3 the most significant.
	 */
	public static int byteToInt(byte b3, byte b2, byte b1, byte b0) {
		return ((b3 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b1 & 0xff) << 8) | (b0 & 0xff);
	}
}
