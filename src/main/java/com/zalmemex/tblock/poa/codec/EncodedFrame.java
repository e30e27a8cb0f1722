package com.zalmemex.tblock.poa.codec;

/**
 * One encoded frame and the encoder that made it.
 */
public class EncodedFrame {
	final AudioEncoder owner;
	public byte[] data;
	public int length;

	EncodedFrame(AudioEncoder owner) {
		this.owner = owner;
	}
}
