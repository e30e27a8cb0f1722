package com.zalmemex.airptt.packet;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A PTT server as the gateway describes it, with the login this app uses on it. It travels in
 * bundles as a Parcelable ("SERVER_INFO") and is stored with the favourites as Serializable.
 */
public class ServerInfoPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	public String serverId = "";
	public String server_name = "";
	public String server_description = "";
	/** Names and descriptions by language code (PlayerService.lang). */
	public Map serverNameLocal = new HashMap();
	public Map serverDescriptionLocal = new HashMap();
	/** The server's channel URI; its host:port names the server in the databases. */
	public String server_url = "";
	public String authType = "";
	public String notification = "";
	public String notificationLocal = "";
	public String notificationLocalLang = "";
	public int notificationIndex = 0;
	public String userId = "";
	public String userPwd = "";
	public String userIP = "";
	public String userDomain = "";

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<ServerInfoPacket> CREATOR = new Parcelable.Creator<ServerInfoPacket>() {
		public ServerInfoPacket createFromParcel(Parcel in) {
			return (ServerInfoPacket) in.readSerializable();
		}

		public ServerInfoPacket[] newArray(int size) {
			return new ServerInfoPacket[size];
		}
	};
}
