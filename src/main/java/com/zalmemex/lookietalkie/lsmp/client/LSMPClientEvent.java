/*
 * Implementers receive the replies to their own requests through the on...Response methods, and
 * separate methods cover what the server pushes on its own: invitations, chat messages, presence,
 * profile updates and disconnection. A request and the matching server event come through
 * different methods: onInviteChatResponse answers an invitation this client sent, while
 * onChatInvited reports one that arrives. Several callbacks take no extra-data triple: the file
 * transfer and delete callbacks, and onChatMessageAckReceived. onKeepAliveReceived is the only one
 * without a connection id.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;

/**
 * The callbacks of LSMPClient, one for each reply, server event, file transfer step and error.
 * Each gets the connection id first and, where a packet carries it, the packet's extra data as
 * (bytes, 0, type). They run on the main thread.
 */
public interface LSMPClientEvent {
	void onAbortFileDownloadingResponse(String connectionID, String fileID);

	void onAbortFileUploadingResponse(String connectionID, String contentID);

	void onAcceptChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onAckChatMessageReceivedResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onAckNotificationMessageResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onAddContactGroupResponse(String connectionID, String contactGroupID, byte[] payload, int offset, int payloadLength);

	void onAddContactResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	/**
	 * For a response-kind auth or auth-only packet, PacketCodec has already set the connection
	 * state to 3 on the receive thread before posting the packet for dispatch.
	 */
	void onAuthOnlyResponse(String connectionID, String userID, String authKey, byte[] payload, int offset, int payloadLength);

	/**
	 * Every profile and session value arrives as a string, including serverTime and expireTime, so
	 * any parsing or time arithmetic is left to the implementer.
	 */
	void onAuthResponse(String connectionID, String userID, String authKey, String sessionID, String userName, String nickName, String profileImageURL, String statusMessage, String phoneNumber, String email, String serverTime, String expireTime, String authErrorCode, String authInfo, byte[] payload, int offset, int payloadLength);

	void onC2SCustomMessageReceived(String connectionID, String senderID, String messageType, String message, byte[] payload, int offset, int payloadLength);

	void onC2SSendCustomMessageResponse(String connectionID, String messageID, String responseData, byte[] payload, int offset, int payloadLength);

	void onCancelInvitingChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	/**
	 * Unlike the other chat events, this one carries where to reach the media: an address and
	 * port, the room type, a chat server URI and a network type.
	 */
	void onChatInviteAccepted(String connectionID, String mediaSessionID, String userID, String additionalInfo1, String additionalInfo2, String additionalInfo3, String address, String roomType, int port, String chatServerURI, int networkType, byte[] payload, int offset, int payloadLength);

	void onChatInviteCancelled(String connectionID, String mediaSessionID, String userID, String additionalInfo1, String additionalInfo2, String additionalInfo3, int chatType, byte[] payload, int offset, int payloadLength);

	void onChatInviteRejected(String connectionID, String mediaSessionID, String userID, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] payload, int offset, int payloadLength);

	void onChatInvited(String connectionID, String mediaSessionID, int chatType, String inviterID, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] payload, int offset, int payloadLength);

	void onChatLeaved(String connectionID, String mediaSessionID, String userID, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] payload, int offset, int payloadLength);

	void onChatMessageAckReceived(String connectionID, String mediaSessionID, String messageID);

	/**
	 * mediaType is an int, but sentTime and unreadCount stay strings, as they do in
	 * onSendChatMessageResponse; fileInfo is a separate value from message.
	 */
	void onChatMessageReceived(String connectionID, String mediaSessionID, String senderID, String additionalInfo1, String additionalInfo2, String additionalInfo3, int mediaType, String messageID, String message, String sentTime, String unreadCount, String fileInfo, byte[] payload, int offset, int payloadLength);

	void onChatRemoved(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	/**
	 * Before a connect reply is posted, PacketCodec has already stored sessionID on the
	 * connection, loaded the settings, updated the socket timeout and started the keep-alive
	 * thread, so the session is live when this is called.
	 */
	void onConnectResponse(String connectionID, String sessionID, String serverVersion, String authInfo, byte[] payload, int offset, int payloadLength);

	void onCustomMessageReceived(String connectionID, String senderID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onDeleteContactGroupResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onDeleteContactResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	/**
	 * Its values mirror the ones handed to FileDeleteTask (category, transfer id and the three
	 * additional info strings), minus the otp.
	 */
	void onDeleteFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String additionalInfo1, String additionalInfo2, String additionalInfo3);

	/**
	 * This answers the client's own disconnect request. DisconnectTask closes this side anyway if
	 * the session id still stands after about 3 s, whether or not this reply has come.
	 */
	void onDisconnectResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	/**
	 * This reports a disconnect the server sends as an event (DisconnectedEventPacket) and carries
	 * a resultCode, unlike onDisconnectResponse.
	 */
	void onDisconnected(String connectionID, int resultCode, byte[] payload, int offset, int payloadLength);

	void onDownloadFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String additionalInfo1, String additionalInfo2, String additionalInfo3);

	void onDownloadFileResponse(String connectionID, String fileID);

	void onDownloadFileStatusUpdated(String connectionID, String fileID, int downloadedSize);

	void onEnterChatRoomResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	/**
	 * For an error reply, errorCode and errorMessage are the matching elements of the packet body,
	 * and either can be null when the server leaves it out.
	 */
	void onError(String connectionID, String errorCode, String errorMessage, Bundle bundle, byte[] payload, int offset, int payloadLength);

	void onExpireAuthKeyResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onGetChatMemberListResponse(String connectionID, String memberList, byte[] payload, int offset, int payloadLength);

	void onGetChatRoomListResponse(String connectionID, String chatRoomList, byte[] payload, int offset, int payloadLength);

	void onGetContactGroupListResponse(String connectionID, String contactGroupList, byte[] payload, int offset, int payloadLength);

	void onGetContactListResponse(String connectionID, String contactList, String groupID, byte[] payload, int offset, int payloadLength);

	void onGetUserProfileResponse(String connectionID, String userProfile, byte[] payload, int offset, int payloadLength);

	void onInviteAddChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onInviteChatResponse(String connectionID, String mediaSessionID, int type, byte[] payload, int offset, int payloadLength);

	/**
	 * Commands 115 and -15 both decode to a keep-alive packet, and a keep-alive with an empty body
	 * leaves all of its fields unset.
	 */
	void onKeepAliveReceived(byte[] payload, int offset, int payloadLength);

	void onLeaveChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onMessageReadCompleteResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onMessageReadCompleted(String connectionID, String mediaSessionID, String userID, String messageID, byte[] payload, int offset, int payloadLength);

	void onNotifcationMessageReceived(String connectionID, String notification, byte[] payload, int offset, int payloadLength);

	void onPresenceReceived(String connectionID, String userID, int userPresence, byte[] payload, int offset, int payloadLength);

	void onRejectChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onResponseCustomStringData(String connectionID, String senderID, String requestID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onRingResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onRinged(String connectionID, String mediaSessionID, String userID, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] payload, int offset, int payloadLength);

	void onSearchedUserListResponse(String connectionID, String resultData, byte[] payload, int offset, int payloadLength);

	/**
	 * Both the client's messageID and a serverMessageID come back, so a sent message can be
	 * matched to the server's own id.
	 */
	void onSendChatMessageResponse(String connectionID, String mediaSessionID, String messageID, String sentTime, String unreadCount, String serverMessageID, byte[] payload, int offset, int payloadLength);

	void onSendCustomMessageResponse(String connectionID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onSendNotificationMessageResponse(String connectionID, String notificationID, byte[] payload, int offset, int payloadLength);

	void onSetPushTokenResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateContactGroupNameResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateContactResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdatePresenceResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateUserProfileResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	/**
	 * Only the upload completion also names the user, size and file name; the download and delete
	 * completions carry just the category, the transfer id and the three additional info strings.
	 */
	void onUploadFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String userID, int fileSize, String fileName, String additionalInfo1, String additionalInfo2, String additionalInfo3);

	void onUploadFileResponse(String connectionID, String contentID);

	/**
	 * Uploads are tracked by contentID and downloads by fileID, the same ids used in the start and
	 * abort responses of each direction.
	 */
	void onUploadFileStatusUpdated(String connectionID, String contentID, int uploadedSize);

	void onUserProfileUpdatedReceived(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	/**
	 * properties arrives as one string for the implementer to parse, as do the list results of the
	 * Get...ListResponse callbacks.
	 */
	void onUserPropertiesResponse(String connectionID, String properties, byte[] payload, int offset, int payloadLength);
}
