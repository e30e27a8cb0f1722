package com.zalmemex.airptt.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers: device lists for the audio set-up, IP check, dp to pixels, and deleting recordings.
 */
public class CommonUtil {

	/** Models that record from VOICE_COMMUNICATION. None is listed here. */
	private static final List<String> RECORD_SOURCE_COMMUNICATION_DEVICES = Arrays.asList(new String[] {});

	/** Models that play the beeps on the voice-call stream in every route. None is listed here. */
	private static final List<String> AUDIO_MODE_COMMUNICATION_DEVICES = Arrays.asList(new String[] {});

	private static final Pattern IPV4 = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	public static boolean isRecordSourceTypeCommunicationModeDevice() {
		return RECORD_SOURCE_COMMUNICATION_DEVICES.contains(Build.MODEL);
	}

	public static boolean isAudioModeCommunicationModeDevice() {
		return AUDIO_MODE_COMMUNICATION_DEVICES.contains(Build.MODEL);
	}

	/**
	 * True for a dotted IPv4 address such as "10.0.0.1".
	 */
	public static boolean isIPAddress(String address) {
		return address != null && IPV4.matcher(address.trim()).matches();
	}

	public static int getDpToPixel(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Deletes the files under path and the folders they were in. True when nothing is left.
	 */
	public static boolean deletePttFiles(Context context, String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deletePttFiles(context, file.getPath());
				else
					file.delete();
			}
		}
		return !dir.exists() || dir.delete();
	}
}
