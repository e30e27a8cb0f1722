package com.zalmemex.tblock.android.util;

import java.security.NoSuchAlgorithmException;

import com.zalmemex.tblock.tca.StringUtil;

/**
 * Small helpers shared by the app and the engines.
 */
public class Util {

	/**
	 * MD5 of the text as lowercase hex, used as a cache key (for example of a logo URL).
	 */
	public static String hashStr(String text) throws NoSuchAlgorithmException {
		return StringUtil.encryptMd5(text);
	}
}
