package com.zalmemex.tblock.poa.core;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Blocking queue of frames between a producer and a node's own thread. take and dequeue wait for a
 * frame; an interrupt ends the wait.
 */
public class EventQueue extends LinkedBlockingQueue<AudioFrame> {

	public void enqueue(AudioFrame frame) {
		offer(frame);
	}

	public AudioFrame dequeue() throws InterruptedException {
		return take();
	}
}
