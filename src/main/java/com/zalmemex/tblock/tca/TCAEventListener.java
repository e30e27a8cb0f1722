/*
 * An interface only, with no state: an implementing class must define every method, since none has
 * a body. The callbacks fall into LSMP replies (named ...Response), pushed chat, presence and
 * message events, file transfers keyed by a file ID, content playback keyed by a content ID, and
 * media-session and stats events.
 */
package com.zalmemex.tblock.tca;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Events TCAClient hands to the app layer (TCAController's router): LSMP responses and events
 * without their connection ID and payload offset, and the RTC media events.
 */
public interface TCAEventListener {
	/**
	 * Like the other file-transfer replies and status updates, the abort replies carry just a file
	 * ID and no extra-data pair.
	 */
	void onAbortFileDownloadingResponse(String fileId);
	void onAbortFileUploadingResponse(String fileId);
	/**
	 * Most callbacks end with a byte array and an int passed together as one extra-data pair; the
	 * interface itself fixes nothing about how the int relates to the array.
	 */
	void onAcceptChatResponse(String chatId, byte[] extraData, int extraSize);
	void onAckChatMessageReceivedResponse(byte[] extraData, int extraSize);
	void onAckNotificationMessageResponse(byte[] extraData, int extraSize);
	void onAddContactGroupResponse(String groupId, byte[] extraData, int extraSize);
	void onAddContactResponse(byte[] extraData, int extraSize);
	/**
	 * The auth-only reply returns just the user ID and auth key, while the full auth reply below
	 * also carries the session and profile fields.
	 */
	void onAuthOnlyResponse(String userId, String authKey, byte[] extraData, int extraSize);
	/**
	 * All thirteen fields before the extra-data pair are strings, server time, expiry time and
	 * auth error code included, so any parsing into numbers or dates is left to the receiver.
	 */
	void onAuthResponse(String userId, String authKey, String sessionId, String userName, String nickName, String profileImageUrl, String statusMessage, String phoneNumber, String email, String serverTime, String expireTime, String authErrorCode, String authInfo, byte[] extraData, int extraSize);
	void onC2SCustomMessageReceived(String senderId, String messageType, String message, byte[] extraData, int extraSize);
	void onC2SSendCustomMessageResponse(String messageId, String responseData, byte[] extraData, int extraSize);
	void onCancelInvitingChatResponse(String chatId, byte[] extraData, int extraSize);
	/**
	 * Chat membership events each carry three additionalInfo strings after the user ID; the
	 * cancelled, rejected and leaved variants add one int after them.
	 */
	void onChatInviteAccepted(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onChatInviteCancelled(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int chatType, byte[] extraData, int extraSize);
	void onChatInviteRejected(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);
	void onChatInvited(String chatId, int chatType, String inviterId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onChatInvitedForNNI(String chatId, String sendUserID, String receiveUserID, byte[] extraData, int extraSize);
	void onChatLeaved(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);
	void onChatMessageAckReceived(String chatId, String messageId);
	/**
	 * Sent time and unread count arrive as strings and the media type as an int; as in onError,
	 * the size parameter here is named extraDataSize.
	 */
	void onChatMessageReceived(String chatId, String senderId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int mediaType, String messageId, String message, String sentTime, String unreadCount, String fileInfo, byte[] extraData, int extraDataSize);
	void onChatRemoved(String chatId, byte[] extraData, int extraSize);
	void onConnectResponse(String sessionId, String serverVersion, String authInfo, byte[] extraData, int extraSize);
	/**
	 * The seekable range and duration are longs; this interface does not fix their unit.
	 */
	void onContentInfo(String contentId, boolean isSeekable, long seekableInit, long seekableEnd, long duration);
	void onCustomMessageReceived(String senderId, String requestTypeId, byte[] extraData, int extraSize);
	void onDeleteContactGroupResponse(byte[] extraData, int extraSize);
	void onDeleteContactResponse(byte[] extraData, int extraSize);
	/**
	 * Completion of a download or delete is identified by an int category and a fileTransferId,
	 * not by the fileId that the reply and status callbacks use.
	 */
	void onDeleteFileCompleted(int fileCategoryId, String fileTransferId, String additionalInfo1, String additionalInfo2, String additionalInfo3);
	void onDisconnectResponse(byte[] extraData, int extraSize);
	void onDisconnected(int result, byte[] extraData, int extraSize);
	void onDownloadFileCompleted(int fileCategoryId, String fileTransferId, String additionalInfo1, String additionalInfo2, String additionalInfo3);
	void onDownloadFileResponse(String fileId);
	void onDownloadFileStatusUpdated(String fileId, int status);
	void onEnterChatRoomResponse(String chatId, byte[] extraData, int extraSize);
	/**
	 * The only callback taking a Bundle; the error code and message are strings, as in the content
	 * replies.
	 */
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
	/**
	 * The four stream events take the same two string arguments as RTCEventListener's methods of
	 * the same names.
	 */
	void onLocalStreamAdded(String mediaSessionId, String connectionId);
	void onLocalStreamConnected(String mediaSessionId, String connectionId);
	void onMessageReadCompleteResponse(byte[] extraData, int extraSize);
	void onMessageReadCompleted(String chatId, String userId, String messageId, byte[] extraData, int extraSize);
	void onNotifcationMessageReceived(String notification, byte[] extraData, int extraSize);
	void onPlayEnd(String contentId, String reason, String reasonDescription);
	void onPlayPositionUpdated(String contentId, long playbackPosition);
	void onPresenceReceived(String userId, int userPresence, byte[] extraData, int extraSize);
	void onRejectChatResponse(String chatId, byte[] extraData, int extraSize);
	void onRemoteStreamAdded(String mediaSessionId, String connectionId);
	void onRemoteStreamConnected(String mediaSessionId, String connectionId);
	/**
	 * Each content reply carries the content ID with an error code and an error message, all as
	 * strings.
	 */
	void onResponseLoadContent(String contentId, String errorCode, String errorMessage);
	void onResponsePause(String contentId, String errorCode, String errorMessage);
	void onResponsePlay(String contentId, String errorCode, String errorMessage);
	void onResponseSeek(String contentId, String errorCode, String errorMessage);
	void onResponseStop(String contentId, String errorCode, String errorMessage);
	void onRingResponse(String chatId, byte[] extraData, int extraSize);
	void onRinged(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
	void onScreenShotCaptured(Bitmap bitmap, String connectionId);
	void onSearchedUserListResponse(String userList, byte[] extraData, int extraSize);
	/**
	 * The send reply carries both a messageId and a separate serverMessageId, with sent time and
	 * unread count as strings.
	 */
	void onSendChatMessageResponse(String chatId, String messageId, String sentTime, String unreadCount, String serverMessageId, byte[] extraData, int extraSize);
	void onSendCustomMessageResponse(String requestTypeId, byte[] extraData, int extraSize);
	void onSendNotificationMessageResponse(String messageId, byte[] extraData, int extraSize);
	void onSetPushTokenResponse(byte[] extraData, int extraSize);
	void onStatsUpdated(String stats);
	void onUpdateContactGroupNameResponse(byte[] extraData, int extraSize);
	void onUpdateContactResponse(byte[] extraData, int extraSize);
	void onUpdatePresenceResponse(byte[] extraData, int extraSize);
	void onUpdateUserProfileResponse(byte[] extraData, int extraSize);
	/**
	 * Upload completion, unlike download and delete completion, also carries the user ID, an int
	 * file size and the file name.
	 */
	void onUploadFileCompleted(int fileCategoryId, String fileTransferId, String userId, int fileSize, String fileName, String additionalInfo1, String additionalInfo2, String additionalInfo3);
	void onUploadFileResponse(String fileId);
	void onUploadFileStatusUpdated(String fileId, int status);
	void onUserProfileUpdatedReceived(String userId, byte[] extraData, int extraSize);
	void onUserPropertiesResponse(String properties, byte[] extraData, int extraSize);
}
