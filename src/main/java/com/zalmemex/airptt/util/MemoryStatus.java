/*
 * Each call builds a fresh StatFs over either the data directory or the external storage directory
 * and reads one byte count from it, so every result reflects the moment of the call and nothing is
 * cached between calls.
 */
package com.zalmemex.airptt.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total and free bytes of the internal (data) and external storage.
 */
public class MemoryStatus {

	public static long getTotalInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	/**
	 * Available bytes are those free and usable by the app, which can be fewer than the file
	 * system's free bytes.
	 */
	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	/**
	 * 0 when the external storage is not mounted.
	 */
	public static long getTotalExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return 0;
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}
}
