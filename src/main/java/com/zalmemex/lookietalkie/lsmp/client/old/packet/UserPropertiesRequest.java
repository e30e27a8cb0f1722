/*
 * Holds a command name with two extra strings; the constructor fixes packet command 69, and the
 * setters fill the body, leaving unset values null.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Runs a user-properties command (command 69).
 */
public class UserPropertiesRequest extends BasePacket {
	private String command;
	private String extraInfo1;
	private String extraInfo2;

	public UserPropertiesRequest() {
		super(69);
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setExtraInfo1(String extraInfo1) {
		this.extraInfo1 = extraInfo1;
	}

	public void setExtraInfo2(String extraInfo2) {
		this.extraInfo2 = extraInfo2;
	}
}
