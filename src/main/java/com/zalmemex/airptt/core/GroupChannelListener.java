/*
 * Relays group-call signalling callbacks from the media engine to the group channel's handler.
 * Each callback writes a framed block to the file log, then builds a message whose what (between
 * 12000 and 12007) names the event and bundles chosen arguments under fixed string keys, which the
 * receiving handler must read back exactly. A message is sent only when the channel view, its
 * group channel and that channel's handler all exist; otherwise it is dropped. OnCanceled does
 * nothing, and OnNotify is also gated on the group channel reporting itself connected.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.poa.core.listener.OnGroupListener;

class GroupChannelListener implements OnGroupListener {
	final PTTPlayer player;
	GroupChannelListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void OnAck(String receiverID, String requestId, String requesterName, int groupSessionID, String reason,
			int response, String tmpData) {
		FileLogger
				.write("===========================\n OnAck", "\n receiverID : " + receiverID
						+ "\n requestID : " + requestId + "\n requesterName : " + requesterName + "\n groupID : "
						+ groupSessionID + "\n command : " + reason + "\n responseCode : " + response
						+ "\n===========================");
		// An acknowledgement carries no payload. An empty message with what 12006 is sent, and
		// none of the arguments, including tmpData, reach the handler.
		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendEmptyMessage(12006);
	}
	/**
	 * A cancel from the other side produces no log entry and no message.
	 */
	@Override
	public void OnCanceled(String callerId, String calleeID, String calleeName, int groupId) {
	}
	@Override
	public void OnInvited(String calleeID, String callerId, String calleeName, int groupId) {
		FileLogger.write("===========================\n OnInvited", "\n callerID : " + callerId
				+ "\n calleeID : " + calleeID + "\n calleeName : " + calleeName + "\n groupID : " + groupId
				+ "\n===========================");
		Message msg = new Message();
		Bundle bnd = new Bundle();
		msg.what = 12004;
		bnd.putString("CallerID", callerId);
		bnd.putInt("GroupSessionID", groupId);
		// IsStopping snapshots player.stopping, which StopTask holds true while it tears the
		// player down, so the receiver can tell whether an invite arrived mid-stop.
		bnd.putBoolean("IsStopping", player.stopping);
		msg.setData(bnd);
		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendMessage(msg);

	}
	@Override
	public void OnNotify(String receiverID, int groupSessionID, int notifyCode, String userID, String userName) {
		FileLogger
				.write("===========================\n OnNotify", "\n receiverID : " + receiverID
						+ "\n groupID : " + groupSessionID + "\n notifiedCode : " + notifyCode + "\n userID : "
						+ userID + "\n userName : " + userName + "\n===========================");
		// Notifications are forwarded only while the group channel reports itself connected. A
		// notify arriving at any other time is only logged.
		if (player.channelView.getGroupChannel().isGroupChannelConnected()) {

			Message msg = new Message();
			Bundle bnd = new Bundle();
			msg.what = 12007;
			bnd.putString("UserID", userID);
			bnd.putString("UserName", userName);
			bnd.putInt("NotifiedCode", notifyCode);
			bnd.putInt("GroupSessionID", groupSessionID);
			msg.setData(bnd);
			if (null != player.channelView && null != player.channelView.getGroupChannel()
					&& null != player.channelView.getGroupChannel().getHandler())
				player.channelView.getGroupChannel().getHandler().sendMessage(msg);
		}
	}
	@Override
	public void OnReponseCancel(String callerId, String calleeID, int groupId, int responseCode, String responseData) {
		FileLogger
				.write("===========================\n OnReponseCancel", "\n callerID : " + callerId
						+ "\n calleeID : " + calleeID + "\n groupID : " + groupId + "\n responseCode : " + responseCode
						+ "\n===========================");

		Message msg = new Message();
		Bundle bnd = new Bundle();
		// Only the response code is forwarded. The caller, callee and group id appear only in the
		// log, and responseData is not used at all.
		msg.what = 12003;
		bnd.putInt("ResponseCode", responseCode);
		msg.setData(bnd);
		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendMessage(msg);
	}
	@Override
	public void OnResponseBye(String userID, String userName, int groupSessionID) {
		FileLogger
				.write("===========================\n OnResponseBye", "\n senderID : " + userID
						+ "\n senderName : " + userName + "\n groupID : " + groupSessionID
						+ "\n===========================");
		Message msg = new Message();
		Bundle bnd = new Bundle();
		// The receiving handler must read the group id under the key GourpID exactly as written
		// here.
		bnd.putInt("GourpID", groupSessionID);
		msg.what = 12002;
		msg.setData(bnd);
		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendMessage(msg);
	}

	@Override
	public void OnResponseCreateGroup(String userId, String userNmae, int groupId, int reponseCode, String responseData) {
		FileLogger.write("===========================\n OnResponseCreateGroup", "\n userID : " + userId
				+ "\n userName : " + userNmae + "\n groupID : " + groupId + "\n responseCode : " + reponseCode
				+ "\n===========================");
		Message msg = new Message();
		Bundle bnd = new Bundle();
		msg.what = 12000;
		// Both the response code and the group id go to the handler, so the receiver learns which
		// group the create response refers to; responseData is not forwarded.
		bnd.putInt("ResponseCode", reponseCode);
		bnd.putInt("GroupSessionID", groupId);
		msg.setData(bnd);

		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendMessage(msg);

	}
	@Override
	public void OnResponseInvite(String callerId, String calleeID, int groupId, int responseCode, String reponseData) {

		FileLogger
				.write("===========================\n OnResponseInvite", "\n callerID : " + callerId
						+ "\n calleeID : " + calleeID + "\n groupID : " + groupId + "\n responseCode : " + responseCode
						+ "\n===========================");

		Message msg = new Message();
		Bundle bnd = new Bundle();
		// This response forwards every argument, including responseData. The group id uses the key
		// groupID here, while other messages in this class use GroupSessionID.
		msg.what = 12001;
		bnd.putString("CallerID", callerId);
		bnd.putString("CalleeID", calleeID);
		bnd.putInt("groupID", groupId);
		bnd.putInt("ResponseCode", responseCode);
		bnd.putString("ResponseData", reponseData);
		msg.setData(bnd);

		if (null != player.channelView && null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getHandler())
			player.channelView.getGroupChannel().getHandler().sendMessage(msg);
	}
}
