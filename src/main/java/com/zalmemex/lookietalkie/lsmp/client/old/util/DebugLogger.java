package com.zalmemex.lookietalkie.lsmp.client.old.util;

import android.util.Log;

/**
 * The LSMP client's log, with its own level (an android.util.Log level, set through
 * LSMPClient.setLoglevel). Calls below that level log nothing.
 */
public final class DebugLogger {

	public static int logLevel = Log.ERROR;

	public static boolean isDebugEnabled() {
		return logLevel <= Log.DEBUG;
	}

	public static void debug(String tag, String msg) {
		if (isDebugEnabled()) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (isDebugEnabled()) {
			Log.d(tag, msg, tr);
		}
	}

	public static void error(String tag, String msg) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (logLevel <= Log.ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}
