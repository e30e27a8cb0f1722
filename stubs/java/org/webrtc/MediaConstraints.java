/*
 * Adds a package-private get, which WebRTC's class lacks, through which the PeerConnection stub
 * reads constraints.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for WebRTC's MediaConstraints: mandatory and optional key/value pairs.
 */
public class MediaConstraints {
	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return key + ": " + value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	/** The mandatory value for key, else the optional one, else null. */
	String get(String key) {
		for (KeyValuePair pair : mandatory) {
			if (pair.key.equals(key)) {
				return pair.value;
			}
		}
		for (KeyValuePair pair : optional) {
			if (pair.key.equals(key)) {
				return pair.value;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return "mandatory: " + mandatory + ", optional: " + optional;
	}
}
