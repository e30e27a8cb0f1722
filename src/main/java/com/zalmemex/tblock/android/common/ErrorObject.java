package com.zalmemex.tblock.android.common;

/**
 * An engine error: a code such as "E0023" and its message.
 */
public class ErrorObject {

	public String code;
	public String message;

	public ErrorObject(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + " : " + message;
	}
}
