/*
 * Pairs a server with one of its channels so that both travel together. The Parcel form is simply
 * the serialized object, so both packet fields must stay Serializable for either path to work.
 */
package com.zalmemex.airptt.packet;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A favourite channel with its server, kept in favorite_channel.list and passed as "FAVORITE_INFO".
 */
public class FavoriteInfoPacket implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	public ServerInfoPacket serverPacket = null;
	public ChannelInfoPacket channelPacket = null;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The whole object graph, both packets included, goes into the Parcel as one Serializable.
		// createFromParcel reads it back the same way, so the two sides must stay in step.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<FavoriteInfoPacket> CREATOR = new Parcelable.Creator<FavoriteInfoPacket>() {
		public FavoriteInfoPacket createFromParcel(Parcel in) {
			return (FavoriteInfoPacket) in.readSerializable();
		}

		public FavoriteInfoPacket[] newArray(int size) {
			return new FavoriteInfoPacket[size];
		}
	};
}
