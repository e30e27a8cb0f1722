package com.zalmemex.tblock.tca.controller.listener;

/**
 * The chat listener of audio/video chats (TCAAVChatController.setAVChatListener).
 */
public interface AVChatListener extends ChatListener {
}
