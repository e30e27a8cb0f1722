package com.zalmemex.lookietalkie.lsmp.client.old.util;

import android.content.Context;
import android.os.Build;

/**
 * Describes the device for the connect request.
 */
public final class DeviceUtil {

	/**
	 * Maker and model, e.g. "Google Pixel 8". The context may be null (connect before initialize).
	 */
	public static String getDeviceInfo(Context context) {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
