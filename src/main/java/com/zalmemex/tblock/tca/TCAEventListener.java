package com.zalmemex.tblock.tca;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Events TCAClient hands to the app layer (TCAController's router): LSMP responses and events
 * without their connection ID and payload offset, and the RTC media events.
 */
public interface TCAEventListener {
	void onAbortFileDownloadingResponse(String fileId);
	void onAbortFileUploadingResponse(String fileId);
	void onAcceptChatResponse(String chatId, byte[] extraData, int extraSize);
	void onAckChatMessageReceivedResponse(byte[] extraData, int extraSize);
	void onAckNotificationMessageResponse(byte[] extraData, int extraSize);
	void onAddContactGroupResponse(String groupId, byte[] extraData, int extraSize);
	void onAddContactResponse(byte[] extraData, int extraSize);
	void onAuthOnlyResponse(String userId, String authKey, byte[] extraData, int extraSize);
	void onAuthResponse(String userId, String authKey, String sessionId, String userName, String nickName, String profileImageUrl, String statusMessage, String phoneNumber, String email, String serverTime, String expireTime, String authErrorCode, String authInfo, byte[] extraData, int extraSize);
	void onC2SCustomMessageReceived(String send_user_id, String message_type, String message_body, byte[] extraData, int extraSize);
	void onC2SSendCustomMessageResponse(String result, String send_user_id, byte[] extraData, int extraSize);
	void onCancelInvitingChatResponse(String chatId, byte[] extraData, int extraSize);
	void onChatInviteAccepted(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onChatInviteCancelled(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int chatType, byte[] extraData, int extraSize);
	void onChatInviteRejected(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);
	void onChatInvited(String chatId, int chatType, String inviterId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onChatInvitedForNNI(String chatId, String sendUserID, String receiveUserID, byte[] extraData, int extraSize);
	void onChatLeaved(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);
	void onChatMessageAckReceived(String messageId, String userId);
	void onChatMessageReceived(String idx, String extra, String senderID, String receiverID, String extra2, int extra3, String createdTime, String extra4, String extra5, String extra6, String extra7, byte[] extraData, int extraDataSize);
	void onChatRemoved(String chatId, byte[] extraData, int extraSize);
	void onConnectResponse(String sessionId, String serverVersion, String authInfo, byte[] extraData, int extraSize);
	void onContentInfo(String contentId, boolean isLive, long playbackPosition, long totalTime, long fileSize);
	void onCustomMessageReceived(String sendUserID, String userPresence, byte[] extraData, int extraSize);
	void onDeleteContactGroupResponse(byte[] extraData, int extraSize);
	void onDeleteContactResponse(byte[] extraData, int extraSize);
	void onDeleteFileCompleted(int result, String fileId, String errorMsg, String contentId, String secretKey);
	void onDisconnectResponse(byte[] extraData, int extraSize);
	void onDisconnected(int result, byte[] extraData, int extraSize);
	void onDownloadFileCompleted(int result, String fileId, String errorMsg, String contentId, String secretKey);
	void onDownloadFileResponse(String fileId);
	void onDownloadFileStatusUpdated(String fileId, int status);
	void onEnterChatRoomResponse(String result, byte[] extraData, int extraSize);
	void onError(String errorCode, String errorMessage, Bundle data, byte[] extraData, int extraDataSize);
	void onExpireAuthKeyResponse(byte[] extraData, int extraSize);
	void onGetChatMemberListResponse(String memberList, byte[] extraData, int extraSize);
	void onGetChatRoomListResponse(String chatRoomList, byte[] extraData, int extraSize);
	void onGetContactGroupListResponse(String contactGroupList, byte[] extraData, int extraSize);
	void onGetContactListResponse(String contactList, String groupId, byte[] extraData, int extraSize);
	void onGetUserProfileResponse(String userProfile, byte[] extraData, int extraSize);
	void onInviteAddChatResponse(byte[] extraData, int extraSize);
	void onInviteChatResponse(String chatId, int chatType, byte[] extraData, int extraSize);
	void onKeepAliveReceived(byte[] extraData, int extraSize);
	void onLeaveChatResponse(String chatId, byte[] extraData, int extraSize);
	void onLocalStreamAdded(String mediaSessionId, String connectionId);
	void onLocalStreamConnected(String mediaSessionId, String connectionId);
	void onMessageReadCompleteResponse(byte[] extraData, int extraSize);
	void onMessageReadCompleted(String idx, String senderID, String receiverID, byte[] extraData, int extraSize);
	void onNotifcationMessageReceived(String result, byte[] extraData, int extraSize);
	void onPlayEnd(String contentId, String status, String mediaSessionId);
	void onPlayPositionUpdated(String contentId, long playbackPosition);
	void onPresenceReceived(String userId, int userPresence, byte[] extraData, int extraSize);
	void onRejectChatResponse(String chatId, byte[] extraData, int extraSize);
	void onRemoteStreamAdded(String mediaSessionId, String connectionId);
	void onRemoteStreamConnected(String mediaSessionId, String connectionId);
	void onResponseLoadContent(String contentId, String mediaSessionId, String message);
	void onResponsePause(String contentId, String mediaSessionId, String message);
	void onResponsePlay(String contentId, String mediaSessionId, String message);
	void onResponseSeek(String contentId, String mediaSessionId, String message);
	void onResponseStop(String contentId, String mediaSessionId, String message);
	void onRingResponse(String chatId, byte[] extraData, int extraSize);
	void onRinged(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onScreenShotCaptured(Bitmap bitmap, String filePath);
	void onSearchedUserListResponse(String profileName, byte[] extraData, int extraSize);
	void onSendChatMessageResponse(String result, String chatId, String msgId, String userId, String message, byte[] extraData, int extraSize);
	void onSendCustomMessageResponse(String result, byte[] extraData, int extraSize);
	void onSendNotificationMessageResponse(String result, byte[] extraData, int extraSize);
	void onSetPushTokenResponse(byte[] extraData, int extraSize);
	void onStatsUpdated(String stats);
	void onUpdateContactGroupNameResponse(byte[] extraData, int extraSize);
	void onUpdateContactResponse(byte[] extraData, int extraSize);
	void onUpdatePresenceResponse(byte[] extraData, int extraSize);
	void onUpdateUserProfileResponse(byte[] extraData, int extraSize);
	void onUploadFileCompleted(int result, String fileId, String errorMsg, int orientation, String contentId, String secretKey, String innerFileId, String key);
	void onUploadFileResponse(String camView);
	void onUploadFileStatusUpdated(String fileId, int status);
	void onUserProfileUpdatedReceived(String userId, byte[] extraData, int extraSize);
	void onUserPropertiesResponse(String userProfile, byte[] extraData, int extraSize);
}
