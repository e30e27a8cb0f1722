package com.zalmemex.airptt.packet;

/**
 * An error answer of the gateway: its code (E00004, E00006, ...) and message.
 */
public class ErrorInfo {
	public String code = "";
	public String message = "";
}
