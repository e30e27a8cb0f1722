package com.zalmemex.airptt.client;

/**
 * Constants shared by the AirPTT screens, popups and the service: the log tag, intent and bundle keys,
 * the default gateway port, the recording folder name and the audio route states.
 */
public class wtConst {

	public static final String TAGS = "AirPTT";

	/** Intent extra that carries a popup's Bundle. */
	public static final String BUNDLE = "BUNDLE";
	/** Bundle key of a popup's type: an int for CommonPopup, a String for TwoButtonEditPopup. */
	public static final String POPUP_TYPE = "POPUP_TYPE";
	public static final String POPUP_TYPE_PASSWD = "POPUP_TYPE_PASSWD";
	public static final String POPUP_TYPE_CHANNEL_NUM = "POPUP_TYPE_CHANNEL_NUM";
	/** Result extra key of a popup. */
	public static final String RESULT = "RESULT";

	/** Default HTTP port of the PTT gateway. */
	public static final int GW_HTTP_PORT = 8080;

	/** Folder of the PTT recordings under the storage path. */
	public static final String ROOT_DIRECT_NAME = "AirPTT";

	/** ServerInfoPacket.authType that makes choosing the same server again reset every context. */
	public static final String AUTH_TYPE_9 = "9";

	/** Where the audio is heard. */
	public enum AUDIO_STATE {
		speaker, earphone, bluetooth, bluetoothAndEarphone, innerSpeaker
	}
}
