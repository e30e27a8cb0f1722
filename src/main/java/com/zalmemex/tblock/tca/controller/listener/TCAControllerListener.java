/*
 * Every callback except onDisconnected and onKeepAliveReceived takes a ResultError;
 * onConnectionClosed and onError carry nothing else.
 */
package com.zalmemex.tblock.tca.controller.listener;

import com.zalmemex.tblock.tca.controller.ResultError;

/**
 * Connection, authentication and error events of TCAController (error null on success).
 */
public interface TCAControllerListener {
    /**
     * Takes the same user ID, key and extra-data pair as TCAEventListener.onAuthOnlyResponse, with
     * the error in front.
     */
    void onAuthRespons(ResultError error, String userId, String authKey, byte[] extraData, int extraSize);

    void onAuthResponse(ResultError error, String userId, String authKey, String sessionId, String userName, String nickName, String profileImageUrl, String statusMessage, String phoneNumber, String email, String serverTime, String expireTime, String authErrorCode, String authInfo, byte[] extraData, int extraSize);

    void onConnectionClosed(ResultError error);

    void onConnectionResponse(ResultError error, String sessionId, String serverVersion, String authInfo, byte[] extraData, int extraSize);

    /**
     * The disconnect result is a plain int, not a ResultError.
     */
    void onDisconnected(int result, byte[] extraData, int extraSize);

    void onError(ResultError error);

    void onKeepAliveReceived(byte[] extraData, int extraSize);

    void onSetPushTokenResponse(ResultError error, byte[] extraData, int extraSize);
}
