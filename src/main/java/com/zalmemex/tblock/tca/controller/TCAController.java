/*
 * Keeps one shared controller that wraps the TCAClient singleton and holds the app's listeners.
 * initialize must run first: it fetches the client and registers a TCAEventRouter built over this
 * controller. auth, connect, disconnect, expireAuthKey, setLogLevel and setPushToken dereference
 * tcaClient, so before that they fail with a NullPointerException. The router reads the three
 * listener fields directly, so whatever they hold when an event arrives decides who is notified.
 * uninitialize clears the listeners and resets the flag so that initialize is accepted again.
 */
package com.zalmemex.tblock.tca.controller;

import android.content.Context;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.tca.TCAClient;
import com.zalmemex.tblock.tca.TCAEventListener;
import com.zalmemex.tblock.tca.controller.listener.ChatListener;
import com.zalmemex.tblock.tca.controller.listener.RTCEventListener;
import com.zalmemex.tblock.tca.controller.listener.TCAControllerListener;

public class TCAController {

    private static TCAController instance = null;

    protected TCAClient tcaClient = null;
    protected Context context = null;

    protected TCAControllerListener controllerListener = null;
    protected ChatListener chatListener = null;
    protected RTCEventListener rtcEventListener = null;

    protected String userId = null;
    protected String userPwd = null;

    protected boolean initialized = false;

    protected TCAController() {}

    public static TCAController getInstance() {
        if (instance == null) {
            instance = new TCAController();
        }
        return instance;
    }

    /**
     * Built once per controller with a reference back to it, and handed to TCAClient.initialize,
     * so every client event enters through this router.
     */
    private TCAEventListener eventListener = new TCAEventRouter(this);

    /**
     * Once these are null, the router's null checks drop every event until new listeners are set.
     */
    private void clearListeners() {
        if (rtcEventListener != null) {
            rtcEventListener = null;
        }
        if (chatListener != null) {
            chatListener = null;
        }

        if (controllerListener != null) {
            controllerListener = null;
        }
    }

    /**
     * The credentials are kept on the controller before the full profile is sent; the outcome
     * arrives later through the router's onAuthResponse.
     */
    public boolean auth(String userId, String userPwd, String userProfile, String userPhone, String userEmail, String userCountryCode, String userOrganization, String userStatus, byte[] extraData, int extraDataSize) {
        this.userId = userId;
        this.userPwd = userPwd;
        return tcaClient.auth(userId, userPwd, userProfile, userPhone, userEmail, userCountryCode, userOrganization, userStatus, extraData, extraDataSize);
    }

    /**
     * Forwards to authOnly, whose answer comes back through the router's onAuthOnlyResponse rather
     * than onAuthResponse.
     */
    public boolean auth(String userId, String userPwd, byte[] extraData, int extraDataSize) {
        this.userId = userId;
        this.userPwd = userPwd;
        return tcaClient.authOnly(userId, userPwd, null, 0);
    }

    public boolean connect(String deviceId, String deviceUserId, String appSecretId, String tenantId, byte[] extraData, int extraDataSize) {
        return tcaClient.connect(deviceId, deviceUserId, appSecretId, tenantId, extraData, extraDataSize);
    }

    public void disconnect() {
        tcaClient.disconnect(null, 0);
    }

    public boolean expireAuthKey(byte[] extraData, int extraDataSize) { return tcaClient.expireAuthKey(extraData, extraDataSize); }

    /**
     * Throws if already initialized. initialized takes the client's result, so a false return
     * leaves the controller uninitialized and initialize may be called again.
     */
    public boolean initialize(Context context, TCAControllerListener controllerListener, String serverAddress, int port, boolean useTls, String notificationKey) {
        if (initialized) {
            throw new IllegalStateException("TCAController is not initialized.");
        }

        this.context = context;
        this.controllerListener = controllerListener;


        // Only here is tcaClient assigned, which is why the forwarding methods above need
        // initialize to have run.
        this.tcaClient = TCAClient.getInstance();
        this.initialized = tcaClient.initialize(context, eventListener, serverAddress, port, useTls, notificationKey);

        return this.initialized;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    protected void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setLogLevel(int logLevel){
        tcaClient.setLogLevel(logLevel);
    }

    public boolean setPushToken(String pushToken, byte[] extraData, int extraDataSize) { return tcaClient.setPushToken(pushToken, extraData, extraDataSize); }

    protected void setRtcEventListener(RTCEventListener rtcEventListener) {
        this.rtcEventListener = rtcEventListener;
    }

    /**
     * Uses TCAClient.getInstance() directly, so this and setUserPwdEncrypt work even before
     * initialize.
     */
    public void setServerInfo(String serverAddress, int port, boolean useTls) { TCAClient.getInstance().setServerInfo(serverAddress, port, useTls); }

    public void setUserPwdEncrypt(boolean encrypt) { TCAClient.getInstance().setUserPwdEncrypt(encrypt); }

    public void uninitialize() {
        if (!initialized) {
            throw new IllegalStateException("TCAController is not initialized.");
        }

        // Listeners are cleared before the client shuts down; an exception from either step is
        // only logged, not rethrown.
        try {
            clearListeners();
            tcaClient.uninitialize();
        } catch (Exception e) {
            Logger.error(TCAController.class.getSimpleName(), "uninitialize Exception", e);
        }

        // Reset even when the client threw, so initialize is accepted again afterward.
        initialized = false;
    }
}
