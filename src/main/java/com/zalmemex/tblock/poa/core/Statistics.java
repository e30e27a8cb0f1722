package com.zalmemex.tblock.poa.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Last value of each statistics key of a node (1202 decode time in ms, 1204 decoder queue size).
 * enabled switches updates off for the whole process.
 */
public class Statistics {
	public static boolean enabled = true;

	private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

	public synchronized void updateStatistics(int key, int value) {
		values.put(key, value);
	}
}
