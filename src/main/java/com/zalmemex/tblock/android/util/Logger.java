/*
 * Gates android.util.Log calls behind one static threshold shared by the whole process. Each
 * is...Enabled check compares logLevel with the matching Android priority, and each output method
 * logs only when its check passes; otherwise it returns 0 instead of the Log return value.
 * setLogLevel changes the threshold for every caller at once.
 */
package com.zalmemex.tblock.android.util;

import android.util.Log;

public class Logger {

	public static int LOG_LEVEL_VERBOSE = Log.VERBOSE;
	public static int LOG_LEVEL_DEBUG = Log.DEBUG;
	public static int LOG_LEVEL_INFO = Log.INFO;
	public static int LOG_LEVEL_WARN = Log.WARN;
	public static int LOG_LEVEL_ERROR = Log.ERROR;
	/**
	 * 999 is above every Android priority, so at this level every is...Enabled check fails.
	 */
	public static int LOG_LEVEL_NONE = 999;

	/**
	 * Nothing is logged until setLogLevel lowers this.
	 */
	private static int logLevel = LOG_LEVEL_NONE;

	public static boolean isDebugEnabled() {
		// The check is threshold-based, so one level enables everything above it. For example,
		// setLogLevel(Log.INFO) gives 4 <= 3 false here, but 4 <= 5 true for warn.
		return logLevel <= Log.DEBUG;
	}

	public static boolean isInfoEnabled() {
		return logLevel <= Log.INFO;
	}

	public static boolean isVerboseEnabled() {
		return logLevel <= Log.VERBOSE;
	}

	public static boolean isWarnEnabled() {
		return logLevel <= Log.WARN;
	}

	public static int debug(String msg) {
		if(isDebugEnabled()){
			return Log.d("", msg);
		}
		return 0;
	}

	public static int debug(String tag, String msg) {
		if(isDebugEnabled()){
			// The tag is repeated inside the message, so a null msg still logs as "tag : null".
			return Log.d(tag, tag+" : "+msg);
		}
		return 0;
	}

	public static boolean isErrorEnabled() {
		return logLevel <= Log.ERROR;
	}

	public static int error(String tag, String errorMsg) {
		if(isErrorEnabled()){
			return Log.e(tag, errorMsg);
		}
		return 0;
	}

	public static int error(String tag, String errorMsg, Throwable tr) {
		if(isErrorEnabled()){
	           return Log.e(tag, errorMsg, tr);
	    }
		return 0;
	}

	public static int getLoggerLevel(){
		return logLevel;
	}

	public static int info(String tag, String msg) {
		if(isInfoEnabled()){
			return Log.i(tag, msg);
		}
		return 0;
	}
	public static void setLogLevel(int level){
		logLevel = level;
	}

	public static int verbose(String tag, String msg) {
		if(isVerboseEnabled()){
			return Log.v(tag, msg);
		}
		return 0;
	}

	public static int warn(String tag, String msg) {
		if(isWarnEnabled()){
			return Log.w(tag, msg);
		}
		return 0;
	}

	public static int warn(String tag, String msg, Throwable tr) {
		if(isWarnEnabled()){
			return Log.w(tag, msg, tr);
		}
		return 0;
	}
}
