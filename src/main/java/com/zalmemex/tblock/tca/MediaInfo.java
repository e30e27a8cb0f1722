/*
 * Mutable record describing one media session: identifiers, media and service types, chat type,
 * server info, peer, and two int flags read back as booleans. The constructor sets everything
 * except mediaServerInfo and rtcClientType. Clear resets the strings to empty and the flags to
 * their zero constants, but leaves rtcClientType as it was.
 */
package com.zalmemex.tblock.tca;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblockrtc2.TBlockRtcPeer;

public class MediaInfo {
	/**
	 * ANNOUNCE and MEDIA_INFO_REQUESTED share the value 1, while PLAYER, CHAT_TYPE_NONE and
	 * MEDIA_INFO_REQUESTING share 0.
	 */
	public static final int ANNOUNCE = 1;
	public static final int CHAT_TYPE_NONE = 0;
	public static final int MEDIA_INFO_REQUESTED = 1;
	public static final int MEDIA_INFO_REQUESTING = 0;
	public static final String MEDIA_TYPE_CCTV = "cctv";
	public static final String MEDIA_TYPE_CHAT = "chat";

	public static final int PLAYER = 0;
	public static final String SERVICE_TYPE_LIVE = "live";
	public static final String SERVICE_TYPE_VOD = "vod";
	private int chatType;
	private int isRequest;
	private int isAnnounce;
	private String mediaId;
	/**
	 * Starts as an empty string rather than null, because the constructor never sets it.
	 */
	private String mediaServerInfo = "";
	private String mediaType;
	private String peerId;
	private String serviceType;
	/**
	 * Set only through setRtcClientType, so it stays null until then; Clear keeps its value.
	 */
	private TBlockRtcPeer.ClientType rtcClientType;

	public MediaInfo(String mediaId, String mediaType, String serviceType, int chatType, String peerId, int isAnnounce, int isRequest) {
		this.mediaId = mediaId;
		this.mediaType = mediaType;
		this.serviceType = serviceType;
		this.chatType = chatType;
		this.peerId = peerId;
		this.isAnnounce = isAnnounce;
		this.isRequest = isRequest;
	}

	public void Clear() {
		mediaId = "";
		mediaType = "";
		chatType = CHAT_TYPE_NONE;
		mediaServerInfo = "";
		serviceType = "";
		peerId = "";
		isAnnounce = PLAYER;
		isRequest = MEDIA_INFO_REQUESTING;
	}

	public int getChatType() {
		return chatType;
	}

	public boolean getIsAnnounce() {
		// True only for exactly 1, so 0 or 2 both read as not announcing.
		if (isAnnounce == ANNOUNCE) {
			return true;
		}
		return false;
	}

	public boolean getIsRequested() {
		// This test runs the other way round: only 0 reads as not requested, so any other value,
		// such as 2 or -1, gives true.
		if (isRequest == MEDIA_INFO_REQUESTING) {
			return false;
		}
		return true;
	}

	public String getMediaID() {
		return mediaId;
	}

	public String getMediaServerInfo() {
		return mediaServerInfo;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getPeerID() {
		return peerId;
	}

	public TBlockRtcPeer.ClientType getRtcClientType() {
		return rtcClientType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void printInfo() {
		// The one-argument debug logs with an empty tag, and only when debug is enabled. chatType
		// and rtcClientType are not printed.
		Logger.debug("mediaId : " + mediaId);
		Logger.debug("mediaType : " + mediaType);
		Logger.debug("mediaServerInfo : " + mediaServerInfo);
		Logger.debug("serviceType : " + serviceType);
		Logger.debug("peerId : " + peerId);
		Logger.debug("announce : " + isAnnounce);
		Logger.debug("request : " + isRequest);
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public void setIsAnnounce(int isAnnounce) {
		this.isAnnounce = isAnnounce;
	}

	public void setIsRequest(int isRequest) {
		this.isRequest = isRequest;
	}

	public void setMediaID(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaServerInfo(String mediaServerInfo) {
		this.mediaServerInfo = mediaServerInfo;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setPeerID(String peerId) {
		this.peerId = peerId;
	}

	public void setRtcClientType(TBlockRtcPeer.ClientType clientType) {
		rtcClientType = clientType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
