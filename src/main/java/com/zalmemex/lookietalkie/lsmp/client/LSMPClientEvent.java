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

	void onAuthOnlyResponse(String connectionID, String accountStatus, String resultCode, byte[] payload, int offset, int payloadLength);

	void onAuthResponse(String connectionID, String userID, String userName, String userType, String profilePhotoURI, String accountStatus, String resultCode, String chatServerURI, String messageServerAddress, String messageServerPort, String mediaServerURI, String mediaServerAddress, String mediaServerPort, String authKey, byte[] payload, int offset, int payloadLength);

	void onC2SCustomMessageReceived(String connectionID, String senderID, String name, String customData, byte[] payload, int offset, int payloadLength);

	void onC2SSendCustomMessageResponse(String connectionID, String name, String customData, byte[] payload, int offset, int payloadLength);

	void onCancelInvitingChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onChatInviteAccepted(String connectionID, String mediaSessionID, String senderID, String senderName, String senderType, String senderProfilePhotoURI, String mediaType, String mediaServiceType, int chatType, String chatServerURI, int chatSubType, byte[] payload, int offset, int payloadLength);

	void onChatInviteCancelled(String connectionID, String mediaSessionID, String senderID, String senderName, String senderType, String senderProfilePhotoURI, int reason, byte[] payload, int offset, int payloadLength);

	void onChatInviteRejected(String connectionID, String mediaSessionID, String senderID, String senderName, String senderType, String senderProfilePhotoURI, int reason, byte[] payload, int offset, int payloadLength);

	void onChatInvited(String connectionID, String targetID, int targetType, String targetName, String targetProfilePhotoURI, String mediaSessionID, String mediaType, byte[] payload, int offset, int payloadLength);

	void onChatLeaved(String connectionID, String mediaSessionID, String targetID, String targetName, String targetType, String targetProfilePhotoURI, int reason, byte[] payload, int offset, int payloadLength);

	void onChatMessageAckReceived(String connectionID, String mediaSessionID, String messageID);

	void onChatMessageReceived(String connectionID, String senderID, String senderName, String senderType, String senderProfilePhotoURI, String mediaSessionID, int messageType, String message, String thumnailURL, String mediaFileURL, String mediaFileSize, String messageID, byte[] payload, int offset, int payloadLength);

	void onChatRemoved(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onConnectResponse(String connectionID, String resultCode, String messageServerAddress, String messageServerPort, byte[] payload, int offset, int payloadLength);

	void onCustomMessageReceived(String connectionID, String senderID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onDeleteContactGroupResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onDeleteContactResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onDeleteFileCompleted(String connectionID, int resultCode, String reasonCode, String reasonMessage, String contentID, String fileID);

	void onDisconnectResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onDisconnected(String connectionID, int resultCode, byte[] payload, int offset, int payloadLength);

	void onDownloadFileCompleted(String connectionID, int resultCode, String reasonCode, String reasonMessage, String contentID, String fileID);

	void onDownloadFileResponse(String connectionID, String fileID);

	void onDownloadFileStatusUpdated(String connectionID, String fileID, int downloadedSize);

	void onEnterChatRoomResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onError(String senderID, String requestID, String requestTypeID, Bundle bundle, byte[] payload, int offset, int payloadLength);

	void onExpireAuthKeyResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onGetChatMemberListResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onGetChatRoomListResponse(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	void onGetContactGroupListResponse(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	void onGetContactListResponse(String connectionID, String userID, String groupID, byte[] payload, int offset, int payloadLength);

	void onGetUserProfileResponse(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	void onInviteAddChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onInviteChatResponse(String connectionID, String mediaSessionID, int type, byte[] payload, int offset, int payloadLength);

	void onKeepAliveReceived(byte[] payload, int offset, int payloadLength);

	void onLeaveChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onMessageReadCompleteResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onMessageReadCompleted(String connectionID, String threadID, String messageID, String countUnReadPeers, byte[] payload, int offset, int payloadLength);

	void onNotifcationMessageReceived(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	void onPresenceReceived(String connectionID, String userID, int userPresence, byte[] payload, int offset, int payloadLength);

	void onRejectChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onResponseCustomStringData(String connectionID, String senderID, String requestID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onRingResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onRinged(String connectionID, String senderID, String senderType, String senderProfilePhotoURI, String mediaSessionID, String accessCode, byte[] payload, int offset, int payloadLength);

	void onSearchedUserListResponse(String connectionID, String resultData, byte[] payload, int offset, int payloadLength);

	void onSendChatMessageResponse(String connectionID, String senderID, String senderName, String senderType, String senderProfilePhotoURI, String mediaSessionID, byte[] payload, int offset, int payloadLength);

	void onSendCustomMessageResponse(String connectionID, String requestTypeID, byte[] payload, int offset, int payloadLength);

	void onSendNotificationMessageResponse(String connectionID, String notificationID, byte[] payload, int offset, int payloadLength);

	void onSetPushTokenResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateContactGroupNameResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateContactResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdatePresenceResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUpdateUserProfileResponse(String connectionID, byte[] payload, int offset, int payloadLength);

	void onUploadFileCompleted(String connectionID, int resultCode, String reasonCode, String reasonMessage, int errorCode, String errorMsg, String contentID, String contentCode, String url);

	void onUploadFileResponse(String connectionID, String contentID);

	void onUploadFileStatusUpdated(String connectionID, String contentID, int uploadedSize);

	void onUserProfileUpdatedReceived(String connectionID, String userID, byte[] payload, int offset, int payloadLength);

	void onUserPropertiesResponse(String connectionID, String requestID, byte[] payload, int offset, int payloadLength);
}
