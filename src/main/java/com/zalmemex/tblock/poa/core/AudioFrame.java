package com.zalmemex.tblock.poa.core;

/**
 * One unit passed between nodes: encoded or PCM audio bytes, or an event payload (a map, an Integer
 * or a String) for the listener callback handler.
 */
public class AudioFrame {
	public Object data;
	public int offset;
	public int length;
	public int type;
	public long timestamp;
	public Object extra;

	public AudioFrame(Object data, int offset, int length, int type, long timestamp, Object extra) {
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.type = type;
		this.timestamp = timestamp;
		this.extra = extra;
	}
}
