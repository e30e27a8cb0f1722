package com.zalmemex.airptt.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.packet.ErrorInfo;
import com.zalmemex.airptt.packet.ServerInfoPacket;
import com.zalmemex.airptt.packet.StmChannelConfig;
import com.zalmemex.tblock.android.util.Logger;

/**
 * Reads the gateway's JSON answers into packets. A JSON key fills the packet field of the same
 * name (String, int, boolean, or a map of language to text).
 */
public class PTTParserManager {
	private static PTTParserManager instance = null;

	public static synchronized PTTParserManager getInstance() {
		if (instance == null)
			instance = new PTTParserManager();
		return instance;
	}

	/** {"code": "E00004", "message": "..."}; null when the body is not such an object. */
	public ErrorInfo parserErrorInfo(String body) {
		try {
			return (ErrorInfo) fill(new ErrorInfo(), new JSONObject(body));
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "parserErrorInfo Exception", e);
			return null;
		}
	}

	/** {"servers": [server, ...]}; an empty list when the body cannot be read. */
	public List parserServerInfoList(String body) {
		List list = new ArrayList();
		try {
			JSONArray servers = new JSONObject(body).getJSONArray("servers");
			for (int i = 0; i < servers.length(); i++)
				list.add(fill(new ServerInfoPacket(), servers.getJSONObject(i)));
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "parserServerInfoList Exception", e);
		}
		return list;
	}

	/** {"channels": [channel, ...], "provision": {...}, "token": "...", "userName": "..."}. */
	public StmChannelConfig parserStmChannelConfig(String body) {
		try {
			JSONObject json = new JSONObject(body);
			StmChannelConfig config = new StmChannelConfig();
			JSONArray channels = json.getJSONArray("channels");
			for (int i = 0; i < channels.length(); i++)
				config.channelInfoList.add(fill(new ChannelInfoPacket(), channels.getJSONObject(i)));
			fill(config.provisionInfoPacket, json.optJSONObject("provision"));
			config.authPacket.token = json.optString("token", "");
			return config;
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "parserStmChannelConfig Exception", e);
			return null;
		}
	}

	/** The OTP answers ({"otp", "otp2"} or {"otpURL"}) go onto the channel. */
	public boolean parserOtp(String body, ChannelInfoPacket channel) {
		try {
			fill(channel, new JSONObject(body));
			return true;
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "parserOtp Exception", e);
			return false;
		}
	}

	private Object fill(Object packet, JSONObject json) throws Exception {
		if (json == null)
			return packet;
		for (Field f : packet.getClass().getFields()) {
			if (!json.has(f.getName()))
				continue;
			Class t = f.getType();
			if (t == String.class)
				f.set(packet, json.getString(f.getName()));
			else if (t == int.class)
				f.setInt(packet, json.getInt(f.getName()));
			else if (t == boolean.class)
				f.setBoolean(packet, json.getBoolean(f.getName()));
			else if (t == Map.class) {
				Map map = new HashMap();
				JSONObject local = json.getJSONObject(f.getName());
				for (Iterator it = local.keys(); it.hasNext();) {
					String key = (String) it.next();
					map.put(key, local.getString(key));
				}
				f.set(packet, map);
			}
		}
		return packet;
	}
}
