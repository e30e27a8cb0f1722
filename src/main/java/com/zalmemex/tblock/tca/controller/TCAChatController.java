package com.zalmemex.tblock.tca.controller;

import com.zalmemex.tblock.tca.TCAClient;

/**
 * Chat room calls forwarded to the TCAClient singleton. Results arrive through the ChatListener
 * set on TCAController.
 */
public class TCAChatController {

    /**
     * A new room: no audio chat and no room ID yet, so the server assigns one.
     */
    public boolean inviteChat(int type, String target, byte[] extraData, int extraDataSize) { return TCAClient.getInstance().inviteChat(type, target, false, "", extraData, extraDataSize); }

    public boolean acceptChat(String chatId, int type, byte[] extraData, int extraDataSize) { return TCAClient.getInstance().acceptChat(chatId, type, extraData, extraDataSize); }

    public boolean leaveChat(String chatId, int type, byte[] extraData, int extraDataSize) { return TCAClient.getInstance().leaveChat(chatId, type, extraData, extraDataSize); }
}
