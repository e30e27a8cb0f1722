package com.zalmemex.tblock.poa.core;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.controller.Controller;

import java.util.Map;

/**
 * A stage of the audio pipeline: it is prepared with the stream parameters, receives frames,
 * and is started, stopped and released by its controller or by the node before it.
 */
public abstract class AudioNode {
	protected Controller controller;
	/** Frames waiting for the node's thread; the controller posts events here directly. */
	public EventQueue queue;
	protected Statistics statistics = new Statistics();

	public AudioNode() { }

	public AudioNode(Controller controller) {
		this.controller = controller;
	}

	@SuppressWarnings("rawtypes")
	public Map prepare(Map param) {
		return null;
	}

	public abstract void receive(byte[] data, int offset, int length, long timestamp, int type, Object extra);

	public void start() { }

	public void stop() { }

	public void release() { }

	protected void notifyReceiverStarted(String className) {
		if (Logger.isDebugEnabled()) Logger.debug("AudioNode", "receiver started : " + className);
	}

	protected void notifyReceiverStopped(String className) {
		if (Logger.isDebugEnabled()) Logger.debug("AudioNode", "receiver stopped : " + className);
	}
}
