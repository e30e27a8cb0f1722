package com.zalmemex.tblock.tca.controller.listener;

import com.zalmemex.tblock.tca.controller.ResultError;

/**
 * Chat responses (error null on success) and chat events, as TCAController's router passes them on.
 */
public interface ChatListener {
    void onAcceptChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onCancelInvitingChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onInviteChatResponse(ResultError error, String chatId, int chatType, byte[] extraData, int extraSize);

    void onLeaveChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onRejectChatResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onRingResponse(ResultError error, String chatId, byte[] extraData, int extraSize);

    void onChatInviteAccepted(String result, String chatId, String senderID, String receiverID, String extraField, byte[] extraData, int extraSize);

    void onChatInviteCancelled(String result, String chatId, String senderID, String receiverID, String extraField1, int extraField2, byte[] extraData, int extraSize);

    void onChatInviteRejected(String result, String chatId, String senderID, String receiverID, String extra, int chatStatus, byte[] extraData, int extraSize);

    void onChatInvited(String idx, int type, String senderID, String receiverID, String extra, String createdTime, byte[] extraData, int extraSize);

    void onChatLeaved(String result, String chatId, String senderID, String receiverID, String extra, int chatStatus, byte[] extraData, int extraSize);

    void onChatRemoved(String chatId, byte[] extraData, int extraSize);

    void onRinged(String chatId, String idx, String senderID, String receiverID, String extra, byte[] extraData, int extraSize);
}
