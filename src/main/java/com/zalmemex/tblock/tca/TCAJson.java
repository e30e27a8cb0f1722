/*
 * Turns request parameters into custom-message JSON and turns replies or events back into
 * TCAResponseJson and EventJson objects. Every builder goes through makeJson, which stores each
 * data value as a string, and both parsers go through readJson and copy each data field as a
 * string. JSON errors are logged rather than thrown.
 */
package com.zalmemex.tblock.tca;

import com.zalmemex.tblock.android.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

/**
 * Builds and reads the JSON of "initialt.av" custom messages. A request is
 * {"apiName", "requestID", "data": {string values}}; a reply adds "errorCode" ("" on success) and
 * "errorMessage"; an event is {"apiName", "data"}. A candidate travels as the JSON string
 * {"sdpMid", "sdpMLineIndex", "candidate"}.
 */
public class TCAJson {

	/**
	 * keyValues are key, value pairs put into "data".
	 */
	private static String makeJson(String apiName, String requestID, String... keyValues) {
		JSONObject json = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			// The test i + 1 < length keeps only complete pairs: with five arguments the pairs at
			// 0-1 and 2-3 are put and the trailing key at 4 is dropped. A repeated key overwrites
			// the earlier value.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				data.put(keyValues[i], keyValues[i + 1]);
			}
			json.put("apiName", apiName);
			json.put("requestID", requestID);
			json.put("data", data);
		} catch (JSONException e) {
			Logger.error("TCAJson", "makeJson " + apiName, e);
		}
		// Also reached after a logged failure, so the caller then gets whatever fields were put
		// before it, not an exception.
		return json.toString();
	}

	/**
	 * The parsed object, or an empty one when the text is not JSON.
	 */
	private static JSONObject readJson(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Logger.error("TCAJson", "readJson : " + text, e);
			return new JSONObject();
		}
	}

	public static IceCandidate jsonToCandidate(JSONObject json) {
		// A missing or empty "candidate" field yields null; otherwise the opt defaults turn a
		// missing sdpMid into "" and a missing sdpMLineIndex into 0.
		String sdp = json.optString("candidate", "");
		if (sdp.equals("")) {
			return null;
		}
		return new IceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), sdp);
	}

	public static String makeClientIceCandidateJson(int sequence, String serviceType, String mediaType, String mediaID, IceCandidate candidate, String userId) {
		JSONObject candidateJson = new JSONObject();
		try {
			candidateJson.put("sdpMid", candidate.sdpMid);
			candidateJson.put("sdpMLineIndex", candidate.sdpMLineIndex);
			candidateJson.put("candidate", candidate.sdp);
		} catch (JSONException e) {
			Logger.error("TCAJson", "makeClientIceCandidateJson", e);
		}
		// The candidate object is stored as its JSON text so that data holds only strings; a
		// sequence of 7 becomes the requestID "7".
		return makeJson("iceCandidate", String.valueOf(sequence), "serviceType", serviceType, "mediaType", mediaType,
				"mediaID", mediaID, "candidate", candidateJson.toString(), "userId", userId);
	}

	public static String makeClientSDPJson(int sequence, String serviceType, String mediaType, String mediaID, String sdpType, String sdp, int orientation, int cameraType, String userId) {
		// Orientation and camera type go in as decimal text, so 90 becomes "90".
		return makeJson("sdp", String.valueOf(sequence), "serviceType", serviceType, "mediaType", mediaType, "mediaID", mediaID,
				"sdpType", sdpType, "sdp", sdp, "orientation", String.valueOf(orientation), "cameraType", String.valueOf(cameraType), "userId", userId);
	}

	public static String makeContentJson(String contentID, String command, String mediaID, String mediaType) {
		// For content commands the command is used as apiName and the content ID fills the
		// requestID slot.
		return makeJson(command, contentID, "mediaID", mediaID, "mediaType", mediaType);
	}

	public static String makeContentJson(String contentID, String command, String mediaID, String mediaType, long position) {
		return makeJson(command, contentID, "mediaID", mediaID, "mediaType", mediaType, "position", String.valueOf(position));
	}

	public static String makeContentJson(String contentID, String command, String mediaID, String serviceType, String mediaType, String userId) {
		return makeJson(command, contentID, "mediaID", mediaID, "serviceType", serviceType, "mediaType", mediaType, "userId", userId);
	}

	public static String makeRotateJson(int sequence, String mediaType, String mediaID, int orientation, int cameraType, String userId) {
		return makeJson("rotate", String.valueOf(sequence), "mediaType", mediaType, "mediaID", mediaID,
				"orientation", String.valueOf(orientation), "cameraType", String.valueOf(cameraType), "userId", userId);
	}

	/**
	 * Never null; malformed JSON gives apiName "".
	 */
	public static EventJson parseEventJson(String text) {
		JSONObject json = readJson(text);
		EventJson eventJson = new EventJson();
		eventJson.setApiName(json.optString("apiName", ""));
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns a number or nested object in data into its text, so 5 is stored
				// as "5".
				eventJson.putData(key, data.optString(key));
			}
		}
		return eventJson;
	}

	/**
	 * Never null; malformed JSON gives apiName "".
	 */
	public static TCAResponseJson parseResponseJson(String text) {
		JSONObject json = readJson(text);
		TCAResponseJson responseJson = new TCAResponseJson();
		// Each missing field falls back to "", so an event-shaped text parses with an empty
		// requestID and the same empty errorCode that a successful reply has.
		responseJson.setApiName(json.optString("apiName", ""));
		responseJson.setRequestID(json.optString("requestID", ""));
		responseJson.setErrorCode(json.optString("errorCode", ""));
		responseJson.setErrorMessage(json.optString("errorMessage", ""));
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				responseJson.putDataValue(key, data.optString(key));
			}
		}
		return responseJson;
	}
}
