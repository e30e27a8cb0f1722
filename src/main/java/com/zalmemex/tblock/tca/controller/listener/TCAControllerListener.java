package com.zalmemex.tblock.tca.controller.listener;

import com.zalmemex.tblock.tca.controller.ResultError;

/**
 * Connection, authentication and error events of TCAController (error null on success).
 */
public interface TCAControllerListener {
    void onAuthRespons(ResultError error, String userId, String profileName, byte[] extraData, int extraSize);

    void onAuthResponse(ResultError error, String userId, String profileName, String userPhone, String userEmail, String userOrganization, String userStatus, String userCountryCode, String userSearchable, String userProfileImage, String userStatusMsg, String userRegistrationDate, String userLastLoginTime, String extraField1, byte[] extraData, int extraSize);

    void onConnectionClosed(ResultError error);

    void onConnectionResponse(ResultError error, String userId, String serverInfo, String serverTimeStamp, byte[] extraData, int extraSize);

    void onDisconnected(int result, byte[] extraData, int extraSize);

    void onError(ResultError error);

    void onKeepAliveReceived(byte[] extraData, int extraSize);

    void onSetPushTokenResponse(ResultError error, byte[] extraData, int extraSize);
}
