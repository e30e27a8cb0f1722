/*
 * Holds a parsed response: API name, request ID, error code and message, plus a map of string data
 * values. printResponseJson logs the four header fields and then each data entry at debug level.
 */
package com.zalmemex.tblock.tca;

import com.zalmemex.tblock.android.util.Logger;
import java.util.HashMap;
import java.util.Iterator;

public class TCAResponseJson {
	private String apiName;
	private HashMap dataMap = new HashMap();
	private String errorCode;
	private String errorMessage;
	private String requestId;

	public String getApiName() {
		return this.apiName;
	}

	public HashMap getDataMap() {
		// Returns the live map, so callers share it with this object.
		return this.dataMap;
	}

	public String getDataValue(String key) {
		// The value is cast to String; a missing key gives null.
		return (String) dataMap.get(key);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getRequestID() {
		return requestId;
	}

	public void printResponseJson() {
		// Every line goes through Logger.debug, so nothing appears unless debug is enabled. Null
		// fields print as "null" because debug joins tag and message into one string.
		Logger.debug("apiName", apiName);
		Logger.debug("requestID", requestId);
		Logger.debug("errorCode", errorCode);
		Logger.debug("errorMessage", errorMessage);
		// HashMap gives no fixed order, so data entries can print in any order.
		Iterator keyIterator = dataMap.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			Logger.debug(key, (String) dataMap.get(key));
		}
	}

	public void putDataValue(String key, String value) {
		dataMap.put(key, value);
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setRequestID(String requestId) {
		this.requestId = requestId;
	}
}
