package com.zalmemex.lookietalkie.lsmp.client.old.packet;

import com.zalmemex.tblock.android.common.ErrorObject;

/**
 * A packet of the LSMP protocol: its command, its kind (1 request, 2 response, 3 event, -103
 * error), the session id, an error and optional extra data. The String fields of a packet class
 * are its body; PacketCodec writes and reads them as XML elements of the same name.
 */
public class BasePacket {

	/**
	 * A command code, the first byte of the frame header.
	 */
	public static final class Command {
		public final byte code;

		Command(byte code) {
			this.code = code;
		}
	}

	private Command command;
	private byte responseType = 1;
	private ErrorObject error;
	private PacketData extraData;
	private String sessionId;

	public BasePacket() {
	}

	protected BasePacket(int code) {
		this.command = new Command((byte) code);
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(byte code) {
		this.command = new Command(code);
	}

	public byte getResponseType() {
		return responseType;
	}

	public void setResponseType(byte responseType) {
		this.responseType = responseType;
	}

	public ErrorObject getError() {
		return error;
	}

	public void setError(ErrorObject error) {
		this.error = error;
	}

	public PacketData getExtraData() {
		return extraData;
	}

	public void setExtraData(PacketData extraData) {
		this.extraData = extraData;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[command=" + (command != null ? command.code : 0) + ", responseType=" + responseType
				+ ", sessionId=" + sessionId + ", error=" + error + ", extraData=" + (extraData != null ? extraData.getLength() : 0) + "]";
	}
}
