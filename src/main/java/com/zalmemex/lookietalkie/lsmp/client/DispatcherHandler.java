package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands every message posted by the connection and the file transfers to the dispatcher, on the
 * main thread, so the LSMPClientEvent callbacks run there.
 */
final class DispatcherHandler extends Handler {
	private final ClientMessageDispatcher dispatcher;

	DispatcherHandler(ClientMessageDispatcher dispatcher) {
		super(Looper.getMainLooper());
		this.dispatcher = dispatcher;
	}

	@Override
	public void handleMessage(Message message) {
		ClientMessageDispatcher.onHandlerMessage(dispatcher, message);
	}
}
