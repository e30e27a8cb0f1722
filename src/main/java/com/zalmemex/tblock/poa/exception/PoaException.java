package com.zalmemex.tblock.poa.exception;

import com.zalmemex.tblock.android.common.ErrorObject;

/**
 * An engine failure with its error code and message; the controller reports it to OnErrorListener.
 */
public class PoaException extends RuntimeException {
	private final ErrorObject errorObject;

	public PoaException(ErrorObject errorObject, Throwable cause) {
		super(errorObject.toString(), cause);
		this.errorObject = errorObject;
	}

	public ErrorObject getErrorObject() {
		return errorObject;
	}
}
