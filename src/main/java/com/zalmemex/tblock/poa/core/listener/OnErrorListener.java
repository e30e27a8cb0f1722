package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of an engine error by its code (such as E0023) and message.
 */
public interface OnErrorListener {
	void onError(String errorCode, String message);
}
