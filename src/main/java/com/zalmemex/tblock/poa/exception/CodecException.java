package com.zalmemex.tblock.poa.exception;

import com.zalmemex.tblock.android.common.ErrorObject;

/**
 * A failure of an encoder or decoder.
 */
public class CodecException extends PoaException {
	public CodecException(ErrorObject errorObject, Throwable cause) {
		super(errorObject, cause);
	}
}
