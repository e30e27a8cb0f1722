/*
 * Pairs the id of a custom message with the response data returned for it, both read through
 * getters.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Reply to C2SSendCustomMessageResponse: the server's answer.
 */
public class SendC2SCustomMessagePacket extends BasePacket {
	private String messageId;
	private String responseData;

	public String getMessageId() {
		return messageId;
	}

	public String getResponseData() {
		return responseData;
	}
}
