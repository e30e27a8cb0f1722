package com.zalmemex.airptt.core;

import com.zalmemex.tblock.tca.StringUtil;

/**
 * Helpers shared by the login screens.
 */
public class PTTStaticFunction {

	/**
	 * The password as the gateway takes it: SHA-512 of the raw text, as lowercase hex.
	 */
	public static String getEncryptPassword(String password) {
		return StringUtil.encryptSHA512(password);
	}
}
