package com.zalmemex.lookietalkie.lsmp.client.old;

import java.util.HashMap;

/**
 * The settings the server sends with its connect reply (keepAliveInterval, authenticate_digest,
 * server_event_keepalive, uploadFileServerUrl), by name.
 */
public final class Settings extends HashMap<String, String> {

	public final String getString(String key, String defaultValue) {
		String value = get(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * A missing or unreadable value gives 60, the keep-alive interval in seconds that applies
	 * when the server names none.
	 */
	public final int getInt(String key) {
		try {
			return Integer.parseInt(getString(key, "60").trim());
		} catch (NumberFormatException e) {
			return 60;
		}
	}
}
