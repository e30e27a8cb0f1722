/*
 * Six response callbacks take a ResultError first, followed by the same arguments as the
 * TCAEventListener methods of the same names. The seven event callbacks take exactly those
 * methods' arguments and no error. AVChatListener adds no methods, so implementing it means
 * implementing just these.
 */
package com.zalmemex.tblock.tca.controller.listener;

import com.zalmemex.tblock.tca.controller.ResultError;

/**
 * Chat responses (error null on success) and chat events, as TCAController's router passes them on.
 */
public interface ChatListener {
    /**
     * A listener can tell success from failure only by whether the error is null; the other
     * arguments carry no status of their own.
     */
    void onAcceptChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onCancelInvitingChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onInviteChatResponse(ResultError error, String chatId, int chatType, byte[] extraData, int extraSize);

    void onLeaveChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onRejectChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onRingResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onChatInviteAccepted(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);

    void onChatInviteCancelled(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int chatType, byte[] extraData, int extraSize);

    void onChatInviteRejected(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);

    void onChatInvited(String chatId, int chatType, String inviterId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);

    /**
     * The leave and reject events end their info with an int reason, and the cancel event ends it
     * with the chat type.
     */
    void onChatLeaved(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, int reason, byte[] extraData, int extraSize);

    void onChatRemoved(String chatId, byte[] extraData, int extraSize);

    void onRinged(String chatId, String userId, String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] extraData, int extraSize);
}
