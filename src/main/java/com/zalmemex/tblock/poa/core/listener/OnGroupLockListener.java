/*
 * Callbacks for a group call's talk lock, each given this user's id as receiverID; sdp, location
 * and lockedTime come from the frame's last three fields.
 */
package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of the talk lock of a group call.
 */
public interface OnGroupLockListener {
	void OnFailLockGroup(String receiverID, String lockerID, String lockerName, int groupID);

	void OnLockedGroup(String receiverID, String lockerID, String lockerName, String sdp, String location, String lockedTime, int groupID);

	void OnUnlockedGroup(String receiverID, String lockerID, String lockerName, int groupID);

	/**
	 * Answers requestGroupLockInfo, and also receives any LOCK-prefixed action other than LOCKED
	 * and LOCKFAIL.
	 */
	void OnResponseGroupLockInfo(String receiverID, String lockerID, String lockerName, String sdp, String location, String lockedTime, int responseCode, int groupID);
}
