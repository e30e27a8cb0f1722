/*
 * Wraps android.util.Log behind a numeric threshold. A call is written only when its level
 * constant is at least logLevel; otherwise it returns 0 without logging.
 */
package com.zalmemex.tblockrtc2.util;

import android.util.Log;

public class Logger {
    /**
     * These level values are public and not final, so reassigning one changes every later
     * comparison that uses it.
     */
    public static int LOG_LEVEL_NONE = 999;
    public static int LOG_LEVEL_VERBOSE = 2;
    public static int LOG_LEVEL_DEBUG = 3;
    public static int LOG_LEVEL_INFO = 4;
    public static int LOG_LEVEL_WARN = 5;
    public static int LOG_LEVEL_ERROR = 6;

    /**
     * The default of 999 is above every level, so nothing is logged until setLogLevel lowers it.
     * For example, after setLogLevel(LOG_LEVEL_INFO), info (4), warn (5) and error (6) print,
     * while debug (3) and verbose (2) do not.
     */
    private static int logLevel = LOG_LEVEL_NONE;

    public static int d(String msg) {
        int ret = 0;

        if(Logger.isDebugEnabled()) {
            // Logs with an empty tag.
            ret = Log.d("", msg);
        }

        return ret;
    }

    public static int d(String tag, String msg) {
        int ret = 0;

        if(Logger.isDebugEnabled()) {
            // The tag is also prefixed to the text, so d("Net", "up") writes "Net : up".
            ret = Log.d(tag, tag + " : " + msg);
        }

        return ret;
    }

    public static int e(String tag, String msg) {
        int ret = 0;

        if(Logger.isErrorEnabled()) {
            ret = Log.e(tag, msg);
        }

        return ret;
    }

    public static int e(String tag, String msg, Throwable tr) {
        int ret = 0;

        if(Logger.isErrorEnabled()) {
            ret = Log.e(tag, msg, tr);
        }

        return ret;
    }

    public static int i(String tag, String msg) {
        int ret = 0;

        if(Logger.isInfoEnabled()) {
            ret = Log.i(tag, msg);
        }

        return ret;
    }

    /**
     * Same rule as the other is*Enabled checks: true when 3 >= logLevel.
     */
    public static boolean isDebugEnabled() {
        return Logger.LOG_LEVEL_DEBUG >= logLevel;
    }

    public static boolean isErrorEnabled() {
        return Logger.LOG_LEVEL_ERROR >= logLevel;
    }

    public static boolean isInfoEnabled() {
        return Logger.LOG_LEVEL_INFO >= logLevel;
    }

    public static boolean isVerboseEnabled() {
        return Logger.LOG_LEVEL_VERBOSE >= logLevel;
    }

    public static boolean isWarnEnabled() {
        return Logger.LOG_LEVEL_WARN >= logLevel;
    }

    /**
     * Any int is accepted. A value of 2 or below enables every level, and a value above 6 disables
     * them all.
     */
    public static void setLogLevel(int level) {
        Logger.logLevel = level;
    }

    public static int v(String tag, String msg) {
        int ret = 0;
        if(Logger.isVerboseEnabled()) {
            ret = Log.v(tag, msg);
        }

        return ret;
    }

    public static int w(String tag, String msg) {
        int ret = 0;

        if(Logger.isWarnEnabled()) {
            ret = Log.w(tag, msg);
        }

        return ret;
    }

    public static int w(String tag, String msg, Throwable tr) {
        int ret = 0;

        if(Logger.isWarnEnabled()) {
            ret = Log.w(tag, msg, tr);
        }

        return ret;
    }
}
