/*
 * Turns TCAClient events into calls on the controller's three listeners: session and auth events
 * go to controllerListener, chat events to chatListener, and stream and stats events to
 * rtcEventListener. Each forwarding method reads the controller's field when the event arrives and
 * does nothing if it is null. Response callbacks pass null as the error argument on success.
 * onError builds a ResultError and, by error code or the failed command's id, either closes the
 * connection, reports a general error, or calls that command's response callback with the error
 * and empty values. Events with empty bodies go nowhere.
 */
package com.zalmemex.tblock.tca.controller;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.tca.TCAEventListener;

class TCAEventRouter implements TCAEventListener {
    /**
     * The controller's fields are read on every event rather than copied, so setting or clearing a
     * listener takes effect at once.
     */
    final TCAController controller;

    TCAEventRouter(TCAController controller) {
        this.controller = controller;
    }

    /**
     * Empty overrides like this one only satisfy the interface; the event is consumed here and no
     * listener sees it.
     */
    @Override
    public void onAbortFileDownloadingResponse(String fileId) {
    }

    @Override
    public void onAbortFileUploadingResponse(String fileId) {
    }

    /**
     * A null error marks success; if the accept command fails, onError with commandId 51 calls
     * this same listener method with the error, null ids and size 0.
     */
    @Override
    public void onAcceptChatResponse(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onAcceptChatResponse(null, chatId, extraData, extraSize);
        }
    }

    @Override
    public void onAckChatMessageReceivedResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onAckNotificationMessageResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onAddContactGroupResponse(String groupId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onAddContactResponse(byte[] extraData, int extraSize) {
    }

    /**
     * Answers the authOnly request and is reported through onAuthRespons, a separate callback from
     * onAuthResponse; a failed authOnly arrives through onError with commandId 5.
     */
    @Override
    public void onAuthOnlyResponse(String userId, String authKey, byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onAuthResponse");
        if (controller.controllerListener != null) {
            controller.controllerListener.onAuthRespons(null, userId, authKey, extraData, extraSize);
        }
    }

    /**
     * Every server field passes through unchanged with a null error; a failure comes instead from
     * onError with commandId 2.
     */
    @Override
    public void onAuthResponse(String userId, String authKey, String sessionId, String userName, String nickName, String profileImageUrl, String statusMessage, String phoneNumber, String email, String serverTime, String expireTime, String authErrorCode, String authInfo, byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onAuthResponse");
        if (controller.controllerListener != null) {
            controller.controllerListener.onAuthResponse(null, userId, authKey, sessionId, userName, nickName, profileImageUrl, statusMessage, phoneNumber, email, serverTime, expireTime, authErrorCode, authInfo, extraData, extraSize);
        }
    }

    @Override
    public void onC2SCustomMessageReceived(String senderId, String messageType, String message, byte[] extraData, int extraSize) {
    }

    @Override
    public void onC2SSendCustomMessageResponse(String messageId, String responseData, byte[] extraData, int extraSize) {
    }

    /**
     * The failure counterpart is onError with commandId 54, which calls the same method with the
     * error.
     */
    @Override
    public void onCancelInvitingChatResponse(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onCancelInvitingChatResponse(null, chatId, extraData, extraSize);
        }
    }

    /**
     * Events started by other users carry no error argument, unlike the response callbacks, and
     * pass every field through unchanged.
     */
    @Override
    public void onChatInviteAccepted(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatInviteAccepted(chatId, userId, additionalInfo1, additionalInfo2, additionalInfo3, extraData, extraSize);
        }
    }

    @Override
    public void onChatInviteCancelled(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int chatType, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatInviteCancelled(chatId, userId, additionalInfo1, additionalInfo2, additionalInfo3, chatType, extraData, extraSize);
        }
    }

    @Override
    public void onChatInviteRejected(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatInviteRejected(chatId, userId, additionalInfo1, additionalInfo2, additionalInfo3, reason, extraData, extraSize);
        }
    }


    @Override
    public void onChatInvited(String chatId, int chatType, String inviterId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatInvited(chatId, chatType, inviterId, additionalInfo1, additionalInfo2, additionalInfo3, extraData, extraSize);
        }
    }

    @Override
    public void onChatInvitedForNNI(String chatId, String sendUserID, String receiveUserID, byte[] extraData, int extraSize) {
    }

    @Override
    public void onChatLeaved(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatLeaved(chatId, userId, additionalInfo1, additionalInfo2, additionalInfo3, reason, extraData, extraSize);
        }
    }

    @Override
    public void onChatMessageAckReceived(String chatId, String messageId) {
    }

    /**
     * Incoming chat messages are not forwarded to any listener.
     */
    @Override
    public void onChatMessageReceived(String chatId, String senderId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int mediaType, String messageId, String message, String sentTime, String unreadCount, String fileInfo, byte[] extraData, int extraDataSize) {
    }

    @Override
    public void onChatRemoved(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onChatRemoved(chatId, extraData, extraSize);
        }
    }

    /**
     * Success goes to onConnectionResponse; a failed connect (commandId 1) never reaches it and
     * instead goes to onConnectionClosed after a disconnect.
     */
    @Override
    public void onConnectResponse(String sessionId, String serverVersion, String authInfo, byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onConnectResponse");
        if (controller.controllerListener != null) {
            controller.controllerListener.onConnectionResponse(null, sessionId, serverVersion, authInfo, extraData, extraSize);
        }
    }

    @Override
    public void onContentInfo(String contentId, boolean isSeekable, long seekableInit, long seekableEnd, long duration) {
    }

    @Override
    public void onCustomMessageReceived(String senderId, String requestTypeId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onDeleteContactGroupResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onDeleteContactResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onDeleteFileCompleted(int fileCategoryId, String fileTransferId, String additionalInfo1, String additionalInfo2, String additionalInfo3) {
    }

    /**
     * Only logged; no listener hears that a requested disconnect finished.
     */
    @Override
    public void onDisconnectResponse(byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onDisconnectResponse");
    }

    @Override
    public void onDisconnected(int result, byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onDisconnected");
        // The client is told to disconnect before the listener is notified, so teardown has
        // already been requested when onDisconnected runs; result passes through unchanged.
        controller.disconnect();

        if (controller.controllerListener != null) {
            controller.controllerListener.onDisconnected(result, extraData, extraSize);
        }
    }

    @Override
    public void onDownloadFileCompleted(int fileCategoryId, String fileTransferId, String additionalInfo1, String additionalInfo2, String additionalInfo3) {

    }

    @Override
    public void onDownloadFileResponse(String fileId) {
    }

    @Override
    public void onDownloadFileStatusUpdated(String fileId, int status) {

    }

    @Override
    public void onEnterChatRoomResponse(String chatId, byte[] extraData, int extraSize) {
    }

    /**
     * Every path builds one ResultError holding only the code and message. The Bundle is read only
     * for commandId, and extraData reaches a listener only for commandId 32.
     */
    @Override
    public void onError(String errorCode, String errorMessage, Bundle data, byte[] extraData, int extraDataSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onError errorCode=" + errorCode + ", errorMessage=" + errorMessage + ", bundle=" + data);

        ResultError error = new ResultError();
        error.errorCode = errorCode;
        error.errorMessage = errorMessage;

        // These four codes are treated as a lost connection: the controller disconnects first,
        // then onConnectionClosed is called. They are matched before commandId is read, so they
        // never reach a response callback.
        if ("E90001".equals(errorCode) || "E90002".equals(errorCode) || "E91001".equals(errorCode) || "E92001".equals(errorCode)) {
            controller.disconnect();
            if (controller.controllerListener != null) {
                controller.controllerListener.onConnectionClosed(error);
            }

        } else if ("ERTC01".equals(errorCode) || "ERTC02".equals(errorCode)) {
            // The two RTC codes always go to the general onError, whatever command was running.
            if (controller.controllerListener != null) {
                controller.controllerListener.onError(error);
            }
        } else {
            // Records whether a command-specific callback took the error; the general onError
            // fires only when none did.
            boolean chkComm = false;
            // With no Bundle the switch is skipped, chkComm stays false and the error goes to
            // onError.
            if (data != null) {
                // route the error to the response callback of the failed command
                switch (data.getInt("commandId")) {
                    // Bundle.getInt returns 0 when commandId is absent, which lands in the default
                    // case. Command 1 is handled like the fatal codes above: disconnect, then
                    // onConnectionClosed.
                    case 1:
                        chkComm = true;
                        controller.disconnect();
                        if (controller.controllerListener != null) {
                            controller.controllerListener.onConnectionClosed(error);
                        }
                        break;
                    case 2:
                        chkComm = true;
                        if (controller.controllerListener != null) {
                            // Example: with commandId 2 the error goes to onAuthResponse with all
                            // thirteen string fields and extraData null and extraSize 0, so a
                            // listener tells failure from success by the non-null error.
                            controller.controllerListener.onAuthResponse(error, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0);
                        }
                        break;
                    case 5:
                        chkComm = true;
                        if (controller.controllerListener != null) {
                            controller.controllerListener.onAuthRespons(error, null, null, null, 0);
                        }
                        break;
                    case 32:
                        chkComm = true;
                        if (controller.controllerListener != null) {
                            // Only this case forwards the error's own extraData and size; the
                            // other cases pass null and 0.
                            controller.controllerListener.onSetPushTokenResponse(error, extraData, extraDataSize);
                        }
                        break;
                    // Chat command failures go to chatListener: ids 49, 50, 51, 53, 54 and 56 map
                    // to the invite, reject, accept, leave, cancel-invite and ring responses.
                    case 49:
                        chkComm = true;
                        // chkComm is set before this null check, so if chatListener is null the
                        // error is not passed to onError either.
                        if (controller.chatListener != null) {
                            controller.chatListener.onInviteChatResponse(error, null, 0, null, 0);
                        }
                        break;
                    case 50:
                        chkComm = true;
                        if (controller.chatListener != null) {
                            controller.chatListener.onRejectChatResponse(error, null, null, 0);
                        }
                        break;
                    case 51:
                        chkComm = true;
                        if (controller.chatListener != null) {
                            controller.chatListener.onAcceptChatResponse(error, null, null, 0);
                        }
                        break;
                    case 53:
                        chkComm = true;
                        if (controller.chatListener != null) {
                            controller.chatListener.onLeaveChatResponse(error, null, null, 0);
                        }
                        break;
                    case 54:
                        chkComm = true;
                        if (controller.chatListener != null) {
                            controller.chatListener.onCancelInvitingChatResponse(error, null, null, 0);
                        }
                        break;
                    case 56:
                        chkComm = true;
                        if (controller.chatListener != null) {
                            controller.chatListener.onRingResponse(error, null, null, 0);
                        }
                        break;
                    // Any other command id, including 0 for a missing key, falls back to the
                    // general error callback below.
                    default:
                        chkComm = false;
                        break;
                }
            }
            if (!chkComm) {
                if (controller.controllerListener != null) {
                    controller.controllerListener.onError(error);
                }
            }
        }
    }

    /**
     * Only logged; the outcome of expireAuthKey is not forwarded to any listener.
     */
    @Override
    public void onExpireAuthKeyResponse(byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onExpireAuthKeyResponse");
    }

    @Override
    public void onGetChatMemberListResponse(String memberList, byte[] extraData, int extraSize) {
    }

    @Override
    public void onGetChatRoomListResponse(String chatRoomList, byte[] extraData, int extraSize) {
    }

    @Override
    public void onGetContactGroupListResponse(String contactGroupList, byte[] extraData, int extraSize) {
    }

    @Override
    public void onGetContactListResponse(String contactList, String groupId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onGetUserProfileResponse(String userProfile, byte[] extraData, int extraSize) {
    }

    @Override
    public void onInviteAddChatResponse(byte[] extraData, int extraSize) {
    }

    /**
     * Carries the new chatId and chatType with a null error; on failure, commandId 49 sends a null
     * chatId and chatType 0 instead.
     */
    @Override
    public void onInviteChatResponse(String chatId, int chatType, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onInviteChatResponse(null, chatId, chatType, extraData, extraSize);
        }
    }

    /**
     * Keep-alives go to the controller listener unchanged, without logging.
     */
    @Override
    public void onKeepAliveReceived(byte[] extraData, int extraSize) {
        if (controller.controllerListener != null) {
            controller.controllerListener.onKeepAliveReceived(extraData, extraSize);
        }
    }

    @Override
    public void onLeaveChatResponse(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onLeaveChatResponse(null, chatId, extraData, extraSize);
        }
    }

    /**
     * Stream events are logged with both ids and forwarded only while an RTC listener is set, for
     * example through TCAAVChatController.setRtcEventListener.
     */
    @Override
    public void onLocalStreamAdded(String mediaSessionId, String connectionId) {
        Logger.debug(TCAController.class.getSimpleName(), "onLocalStreamAdded mediaSessionId=" + mediaSessionId + ", connectionId=" + connectionId);
        if (controller.rtcEventListener != null) {
            controller.rtcEventListener.onLocalStreamAdded(mediaSessionId, connectionId);
        }
    }

    @Override
    public void onLocalStreamConnected(String mediaSessionId, String connectionId) {
        Logger.debug(TCAController.class.getSimpleName(), "onLocalStreamConnected mediaSessionId=" + mediaSessionId + ", connectionId=" + connectionId);
        if (controller.rtcEventListener != null) {
            controller.rtcEventListener.onLocalStreamConnected(mediaSessionId, connectionId);
        }
    }

    @Override
    public void onMessageReadCompleteResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onMessageReadCompleted(String chatId, String userId, String messageId, byte[] extraData, int extraSize) {

    }

    @Override
    public void onNotifcationMessageReceived(String notification, byte[] extraData, int extraSize) {
    }

    @Override
    public void onPlayEnd(String contentId, String reason, String reasonDescription) {

    }

    @Override
    public void onPlayPositionUpdated(String contentId, long playbackPosition) {

    }

    @Override
    public void onPresenceReceived(String userId, int userPresence, byte[] extraData, int extraSize) {
    }

    /**
     * The failure counterpart is onError with commandId 50.
     */
    @Override
    public void onRejectChatResponse(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onRejectChatResponse(null, chatId, extraData, extraSize);
        }
    }

    @Override
    public void onRemoteStreamAdded(String mediaSessionId, String connectionId) {
        Logger.debug(TCAController.class.getSimpleName(), "onRemoteStreamAdded mediaSessionId=" + mediaSessionId + ", connectionId=" + connectionId);
        if (controller.rtcEventListener != null) {
            controller.rtcEventListener.onRemoteStreamAdded(mediaSessionId, connectionId);
        }
    }


    @Override
    public void onRemoteStreamConnected(String mediaSessionId, String connectionId) {
        Logger.debug(TCAController.class.getSimpleName(), "onRemoteStreamConnected mediaSessionId=" + mediaSessionId + ", connectionId=" + connectionId);
        if (controller.rtcEventListener != null) {
            controller.rtcEventListener.onRemoteStreamConnected(mediaSessionId, connectionId);
        }
    }

    @Override
    public void onResponseLoadContent(String contentId, String errorCode, String errorMessage) {

    }

    @Override
    public void onResponsePause(String contentId, String errorCode, String errorMessage) {

    }

    @Override
    public void onResponsePlay(String contentId, String errorCode, String errorMessage) {

    }

    @Override
    public void onResponseSeek(String contentId, String errorCode, String errorMessage) {

    }

    @Override
    public void onResponseStop(String contentId, String errorCode, String errorMessage) {

    }

    /**
     * The failure counterpart is onError with commandId 56, which passes a null chatId.
     */
    @Override
    public void onRingResponse(String chatId, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onRingResponse(null, chatId, extraData, extraSize);
        }
    }

    /**
     * An incoming ring from another user is forwarded without an error argument.
     */
    @Override
    public void onRinged(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize) {
        if (controller.chatListener != null) {
            controller.chatListener.onRinged(chatId, userId, additionalInfo1, additionalInfo2, additionalInfo3, extraData, extraSize);
        }
    }

    /**
     * The captured Bitmap is neither forwarded nor stored here.
     */
    @Override
    public void onScreenShotCaptured(Bitmap bitmap, String connectionId) {

    }

    @Override
    public void onSearchedUserListResponse(String userList, byte[] extraData, int extraSize) {
    }

    @Override
    public void onSendChatMessageResponse(String chatId, String messageId, String sentTime, String unreadCount, String serverMessageId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onSendCustomMessageResponse(String requestTypeId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onSendNotificationMessageResponse(String messageId, byte[] extraData, int extraSize) {
    }

    /**
     * Success carries a null error and the server's extra data; a failure from onError with
     * commandId 32 uses this same callback with the error.
     */
    @Override
    public void onSetPushTokenResponse(byte[] extraData, int extraSize) {
        Logger.debug(TCAController.class.getSimpleName(), "onSetPushTokenResponse");
        if (controller.controllerListener != null) {
            controller.controllerListener.onSetPushTokenResponse(null, extraData, extraSize);
        }
    }

    /**
     * Stats strings are forwarded without logging, unlike the stream events.
     */
    @Override
    public void onStatsUpdated(String stats) {
        if (controller.rtcEventListener != null) {
            controller.rtcEventListener.onStatsUpdated(stats);
        }
    }

    @Override
    public void onUpdateContactGroupNameResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onUpdateContactResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onUpdatePresenceResponse(byte[] extraData, int extraSize) {
    }

    @Override
    public void onUpdateUserProfileResponse(byte[] extraData, int extraSize) {
    }

    /**
     * File transfer completion is not reported: the upload, download and delete events all end in
     * empty methods.
     */
    @Override
    public void onUploadFileCompleted(int fileCategoryId, String fileTransferId, String userId,
                                      int fileSize, String fileName, String additionalInfo1,
                                      String additionalInfo2, String additionalInfo3) {

    }

    @Override
    public void onUploadFileResponse(String fileId) {
    }

    @Override
    public void onUploadFileStatusUpdated(String fileId, int status) {

    }

    @Override
    public void onUserProfileUpdatedReceived(String userId, byte[] extraData, int extraSize) {
    }

    @Override
    public void onUserPropertiesResponse(String properties, byte[] extraData, int extraSize) {
    }
}
