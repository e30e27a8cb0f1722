package com.zalmemex.airptt.packet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One channel of a server's channel list: its number, names, notice, media URI with the OTPs
 * that open it, and its flags. The localized maps are keyed by language code.
 */
public class ChannelInfoPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public String chId = "";
	public String chNo = "";
	public String chName = "";
	public Map chNameLocal = new HashMap();
	public String description = "";
	public Map descriptionLocal = new HashMap();
	public String notification = "";
	public Map notificationLocal = new HashMap();
	public String chUrl = "";
	public String otpURL = "";
	public String otp = "";
	public String otp2 = "";
	/** "1": the OTPs go onto the channel URI. */
	public String authType = "";
	public boolean isEncrypted = false;
	public boolean isPrivate = false;
	public boolean isRecordable = false;
	public boolean isFavorite = false;
	public boolean isRead = false;
	/** "yes" when this user leads the channel. */
	public String leader = "";
	/** Talk time limit in seconds, -1 for none. */
	public int tot = -1;
	/** "high", "middle" or other (low). */
	public String chAudioQuality = "";
}
