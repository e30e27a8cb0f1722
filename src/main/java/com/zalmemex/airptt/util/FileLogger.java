package com.zalmemex.airptt.util;

import android.content.Context;

import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The debug-mode log file (airptt.log in the app's files folder). configure opens it only in debug
 * mode; write appends a timed line of its parts, and does nothing while no file is open.
 */
public class FileLogger {

	private static PrintWriter writer = null;

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static synchronized void configure(Context context) {
		if (!PlayerService.appIsDebugMode || writer != null)
			return;
		try {
			writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "airptt.log"), true), true);
		} catch (IOException e) {
			Logger.error(FileLogger.class.getSimpleName(), "configure Exception", e);
		}
	}

	public static synchronized void write(String... parts) {
		if (writer == null)
			return;
		StringBuilder line = new StringBuilder(format.format(new Date()));
		for (String part : parts)
			line.append(" | ").append(part);
		writer.println(line);
	}

	public static synchronized void destory() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
