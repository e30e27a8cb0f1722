/*
 * Holds an API name and a map of string keys to string values. A debug dump logs the name and then
 * each entry as a tag and value pair.
 */
package com.zalmemex.tblock.tca;

import com.zalmemex.tblock.android.util.Logger;
import java.util.HashMap;
import java.util.Iterator;

public class EventJson {
	private String apiName;
	private HashMap data = new HashMap();

	public String getApiName() {
		return this.apiName;
	}

	public String getData(String key) {
		// The stored value is cast to String; a missing key returns null.
		return (String) this.data.get(key);
	}

	public HashMap getData() {
		// Returns the live map, so changes made through it are seen by this object.
		return this.data;
	}

	public void printJsonData() {
		Logger.debug("apiName :", this.apiName);
		Logger.debug("data start");
		Iterator keyIterator = this.data.keySet().iterator();
		while (keyIterator.hasNext()) {
			String key = (String) keyIterator.next();
			// HashMap iteration order is unspecified, so entries can print in any order.
			Logger.debug(key, (String) this.data.get(key));
		}
		Logger.debug("data end");
	}

	public void putData(String key, String value) {
		this.data.put(key, value);
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
}
