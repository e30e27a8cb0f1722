/*
 * Holds a search type and its condition string; the constructor fixes command 25, and fields left
 * unset stay null.
 */
package com.zalmemex.lookietalkie.lsmp.client.old.packet;

/**
 * Searches users (searchType all, userId or userName) (command 25).
 */
public class SearchUserRequest extends BasePacket {
	private String searchType;
	private String condition;

	public SearchUserRequest() {
		super(25);
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
