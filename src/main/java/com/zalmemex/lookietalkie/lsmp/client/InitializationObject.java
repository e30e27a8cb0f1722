/*
 * A mutable holder that is filled through its setters and read by LSMPClient.initialize. Nothing
 * is checked or defaulted here, so an unset address, listener or context stays null, the port
 * stays 0 and socketSecurity stays false.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.content.Context;

/**
 * What LSMPClient.initialize needs: the event listener, the context and the server to reach.
 */
public class InitializationObject {
	private LSMPClientEvent clientEvent;
	private Context context;
	private String lsmpServerAddress;
	/**
	 * Stored as given, with no range check, so a value outside 1 to 65535 passes through
	 * unchanged.
	 */
	private int lsmpServerPort;
	private boolean socketSecurity;

	public LSMPClientEvent getClientEvent() {
		return clientEvent;
	}

	public void setClientEvent(LSMPClientEvent clientEvent) {
		this.clientEvent = clientEvent;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getLsmpServerAddress() {
		return lsmpServerAddress;
	}

	public void setLsmpServerAddress(String lsmpServerAddress) {
		this.lsmpServerAddress = lsmpServerAddress;
	}

	public int getLsmpServerPort() {
		return lsmpServerPort;
	}

	public void setLsmpServerPort(int lsmpServerPort) {
		this.lsmpServerPort = lsmpServerPort;
	}

	public boolean isSocketSecurity() {
		return socketSecurity;
	}

	public void setSocketSecurity(boolean socketSecurity) {
		this.socketSecurity = socketSecurity;
	}
}
