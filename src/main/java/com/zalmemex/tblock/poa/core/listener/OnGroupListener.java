/*
 * Callbacks for group-call signalling within the channel. PlayerController calls each one directly
 * on its receiver thread from a GROUP frame. Where a method has a receiverID or calleeID, this
 * user's id is passed to it.
 */
package com.zalmemex.tblock.poa.core.listener;

/**
 * Told of group-call signalling within the channel: create, invite, cancel, answer (ack), member notices and bye.
 */
public interface OnGroupListener {
	/**
	 * tmpData is always an empty string; reason carries the frame's data field and response
	 * carries its code.
	 */
	void OnAck(String receiverID, String requestId, String requesterName, int groupSessionID, String reason, int response, String tmpData);

	void OnCanceled(String callerId, String calleeID, String calleeName, int groupId);

	void OnInvited(String calleeID, String callerId, String calleeName, int groupId);

	void OnNotify(String receiverID, int groupSessionID, int notifyCode, String userID, String userName);

	void OnReponseCancel(String callerId, String calleeID, int groupId, int responseCode, String responseData);

	void OnResponseBye(String userID, String userName, int groupSessionID);

	void OnResponseCreateGroup(String userId, String userName, int groupId, int responseCode, String responseData);

	void OnResponseInvite(String callerId, String calleeID, int groupId, int responseCode, String responseData);
}
