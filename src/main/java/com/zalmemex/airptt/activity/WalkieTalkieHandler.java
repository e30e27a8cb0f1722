/*
 * Handles messages from the service and network layers. msg.what selects a branch, which turns the
 * message into view updates, toasts, a forward to the popup handler or a message to the player
 * service. It holds only the WalkieTalkie activity and reads and writes that activity's fields,
 * such as uiHandler, textTotal and pttContext. Several branches copy the incoming message, give
 * the copy a new what code and send it to PTTContextManager's popup handler; they fetch that
 * handler again each time and skip the forward when it is null. Cases 1127 and 1128 fall through
 * into 1122 and 1123.
 */
package com.zalmemex.airptt.activity;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTParserManager;
import com.zalmemex.airptt.packet.ErrorInfo;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.statistics.IconBadgeManager;
import com.zalmemex.airptt.video.VideoPTTManager;
import com.zalmemex.tblock.android.util.Logger;

/**
 * The no-argument Handler constructor binds to the Looper of the thread that creates it, and the
 * view updates below must run on the UI thread.
 */
class WalkieTalkieHandler extends Handler {

    /**
     * The activity whose fields and methods each branch reads and changes. The handler keeps no
     * state of its own.
     */
    final WalkieTalkie walkieTalkie;

    WalkieTalkieHandler(WalkieTalkie walkieTalkie) {
        this.walkieTalkie = walkieTalkie;
    }

    @Override
    public void handleMessage(Message msg) {
        // Filled only by the talk-time countdown branch.
        int tot;
        // A what code with no matching case is ignored.
        switch (msg.what) {
            case 4:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_OTP");
                break;
            case 6:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_OTPURL");
                break;
            case 0:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_CHANNEL_INFO");
                // The steps run in order; an exception from any of them is logged and skips the
                // rest, so a failing logo load also skips the UI refresh and video setup.
                try {
                    walkieTalkie.loadLogoImage(walkieTalkie.pttContext.getStmConfig());
                    walkieTalkie.checkApplicationUpgrade(walkieTalkie.pttContext.getStmConfig());

                    // An empty channel list only adds a toast; the full refresh below still runs.
                    if (walkieTalkie.pttContext.getStmConfig().channelInfoList.size() == 0) {
                        Toast toast = Toast.makeText(walkieTalkie, walkieTalkie.getString(R.string.channel_list_empty), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    // The server, config and channel info are read from pttContext and passed in
                    // one call, so every view is redrawn from the same snapshot.
                    walkieTalkie.setUIAllRefresh(walkieTalkie.pttContext.getServerInfo(), walkieTalkie.pttContext.getStmConfig(),
                            walkieTalkie.pttContext.getChannelInfo());
                    // video PTT goes through the LSMP server the provisioning names, with this login
                    VideoPTTManager.getInstance().initialize(walkieTalkie.getApplicationContext(),
                            walkieTalkie.pttContext.getStmConfig().provisionInfoPacket.videoPTTUrl, walkieTalkie.pttContext.getServerInfo().userId,
                            walkieTalkie.pttContext.getServerInfo().userPwd, walkieTalkie.pttContext.getUserName());
                    // Runs after the video manager is initialized.
                    walkieTalkie.rtcUIRefresh();
                } catch (Exception ex) {
                    Logger.error(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_CHANNEL_INFO Exception", ex);
                }
                break;
            case 5:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_SERVER_NAME");
                try {
                    Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_SERVER_NAME");
                    // The server name view may be null, in which case the name is not updated.
                    if (walkieTalkie.textServerName != null) {
                        walkieTalkie.textServerName.setText(WalkieTalkie.changeServerNameByCurLang());
                    }
                } catch (Exception ex) {
                    Logger.error(WalkieTalkie.class.getSimpleName(), "handler - RESPONSE_SERVER_NAME Exception", ex);
                }
                break;
            case -1:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "RESPONSE_FAIL");

                // arg1 is the failed request, arg2 its status
                switch (msg.arg1) {
                    case 0:
                        // For request 0, status 401 always shows auth_failed, whether or not the
                        // error body parses and whatever its code. Any other status shows
                        // request_failed.
                        if (msg.arg2 == 404) {
                            walkieTalkie.showToast(R.string.request_failed);
                        } else if (msg.arg2 == 401) {
                            ErrorInfo errorInfo = PTTParserManager.getInstance().parserErrorInfo((String) msg.obj);
                            if (errorInfo != null) {
                                if ("E00004".equals(errorInfo.code) || "E00006".equals(errorInfo.code)) {
                                    walkieTalkie.showToast(R.string.auth_failed);
                                } else {
                                    walkieTalkie.showToast(R.string.auth_failed);
                                }
                            } else {
                                walkieTalkie.showToast(R.string.auth_failed);
                            }
                        } else {
                            walkieTalkie.showToast(R.string.request_failed);
                        }
                        break;
                    // For request 3, status 401 shows auth_failed only when the parsed error code
                    // is E00004. A missing or other code shows request_failed, as do 404 and every
                    // other status.
                    case 3:
                        if (msg.arg2 == 404) {
                            walkieTalkie.showToast(R.string.request_failed);
                        } else if (msg.arg2 == 401) {
                            ErrorInfo errorInfo = PTTParserManager.getInstance().parserErrorInfo((String) msg.obj);
                            if (errorInfo != null) {
                                if ("E00004".equals(errorInfo.code)) {
                                    walkieTalkie.showToast(R.string.auth_failed);
                                } else {
                                    walkieTalkie.showToast(R.string.request_failed);
                                }
                            } else {
                                walkieTalkie.showToast(R.string.request_failed);
                            }
                        } else {
                            walkieTalkie.showToast(R.string.request_failed);
                        }
                        break;
                    case 5:
                        // Status 0 or 404 shows server_not_found; e.g. arg1=5 with arg2=500 falls
                        // to default and shows request_failed.
                        switch (msg.arg2) {
                            case 0:
                                walkieTalkie.showToast(R.string.server_not_found);
                                break;
                            case 404:
                                walkieTalkie.showToast(R.string.server_not_found);
                                break;
                            default:
                                walkieTalkie.showToast(R.string.request_failed);
                                break;
                        }
                        break;
                    default:
                        break;
                }

                // In app mode 2 every failure logs the user out, even when arg1 matched no case
                // and no toast was shown.
                if (2 == PlayerService.nAppMode) {
                    walkieTalkie.logout();
                }
                break;
            case 9005:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - MSG_PLAYER_SENDMESSAGE");
                // The message is passed on unchanged.
                PTTContextManager.getInstance().sendPoupHanderMessage(msg);
                break;
            case 500:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "handler - CHAT_MSG_SEND");
                // The sender id and name are written into the incoming message's own bundle, which
                // is then sent to the player handler as 9005.
                Bundle paramBundle = msg.getData();
                paramBundle.putString("senderId", walkieTalkie.pttContext.getServerInfo().userId);
                paramBundle.putString("senderName", walkieTalkie.pttContext.getUserName());
                walkieTalkie.pttContext.sendMessagePlayerHandler(9005, paramBundle);
                break;
            case 1105:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MESSAGE_START");

                // The uiHandler field is refreshed from PTTContextManager on every use rather than
                // cached.
                walkieTalkie.uiHandler =
                        PTTContextManager.getInstance().getPopupHandler();
                if (walkieTalkie.uiHandler != null) {
                    // Message.obtain(msg) makes a new Message with copied fields, because the
                    // message being handled cannot be sent again while it is still being
                    // dispatched.
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 502;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }
                // The notification and the player service's title are updated before the buttons
                // and display are refreshed.
                walkieTalkie.showChannelNotification();
                // the service's notification takes the joined channel's title
                walkieTalkie.sendMessageToPlayerService(9032, WalkieTalkie.changeServerNameByCurLang() + " - " +
                        WalkieTalkie.changeChannelNameByCurLang());
                walkieTalkie.setUISpeakerButtonUpdate();
                walkieTalkie.setUIDisplayAndButton(walkieTalkie.pttContext);

                // The lock-info tutorial appears only while the service flag is set, but the
                // server-info tutorial is dismissed on every start.
                if (PlayerService.isShowTutorailLockInfo) {
                    walkieTalkie.showLockInfoTutorial();
                }
                walkieTalkie.dismissServerInfoTutorial();

                break;
            case 1104:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MESSAGE_STOP");

                walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    // The stop is forwarded as 503, the counterpart of the 502 sent on start.
                    pMsg.what = 503;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }

                walkieTalkie.setUIDisplayAndButton(walkieTalkie.pttContext);
                walkieTalkie.rtcUIRefresh();
                // Removes the lock-info popup from the container if one was created.
                if (walkieTalkie.lockInfoPopup != null) {
                    walkieTalkie.popupContainer.removeView(walkieTalkie.lockInfoPopup);
                }
                break;
            case 1127:
                // handled as a channel lock only while a group channel is connected
                if (!walkieTalkie.pttContext.getGroupChannel().isGroupChannelConnected()) {
                    // When no group channel is connected, 1127 is dropped here. Otherwise it falls
                    // through and is handled exactly like 1122.
                    break;
                }
            case 1122:
                Logger.debug(wtConst.TAGS, "WalkieTalkie - #### handleMessage - MESSAGE_ON_MODEL2_CHANNEL_LOCKED");
                walkieTalkie.setUIPeopleCount(walkieTalkie.pttContext);
                Bundle mBundle = msg.getData();
                String success = null;

                // The success flag stays null when the bundle has no "success" entry, which is
                // then treated as failure.
                if (mBundle.getCharSequence("success") != null) {
                    success = mBundle.getCharSequence("success").toString();
                }

                // The lock-info tutorial is dismissed whether or not the lock succeeded.
                walkieTalkie.dismissLockInfoTutorial();
                if (success != null && success.equals("true")) {
                    String lockID = walkieTalkie.pttContext.getLockerID();
                    // The popup handler gets 9110 only when someone other than the current user
                    // holds the lock; the buttons are refreshed either way.
                    if (!lockID.equals(walkieTalkie.pttContext.getServerInfo().userId)) {
                        walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                        if (walkieTalkie.uiHandler != null) {
                            Message pMsg = Message.obtain(msg);
                            pMsg.what = 9110;
                            walkieTalkie.uiHandler.sendMessage(pMsg);
                        }
                    }
                    walkieTalkie.setUIGroupConnectButtonUpdate();
                    walkieTalkie.setUIGroupListButtonUpdate();
                    walkieTalkie.setUISpeakerButtonUpdate();
                }
                break;
            case 1128:
                // Logs, then falls through and is handled exactly like 1123.
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MESSAGE_ON_MODEL4_1_CHANNEL_UNLOCKED");
            case 1123:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MESSAGE_ON_MODEL2_CHANNEL_UNLOCKED");
                walkieTalkie.setUIPeopleCount(walkieTalkie.pttContext);
                // The total is written only when the channel info exists and its tot is positive;
                // otherwise the previous text stays.
                if (walkieTalkie.pttContext.getChannelInfo() != null && walkieTalkie.pttContext.getChannelInfo().tot > 0) {
                    walkieTalkie.textTotal.setText(String.valueOf(walkieTalkie.pttContext.getChannelInfo().tot));
                }
                walkieTalkie.setUIGroupConnectButtonUpdate();
                walkieTalkie.setUIGroupListButtonUpdate();
                walkieTalkie.setUISpeakerButtonUpdate();
                break;
            case 1124:
                Logger.debug(wtConst.TAGS, "#### handleMessage - MESSAGE_ON_MODEL2_CHANNEL_JOINED");
                walkieTalkie.setUIPeopleCount(walkieTalkie.pttContext);
                walkieTalkie.setUIGroupConnectButtonUpdate();
                walkieTalkie.setUIGroupListButtonUpdate();

                // A join is forwarded twice, first as 9110 and then as 9103, each as its own copy.
                walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 9110;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }

                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 9103;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }
                break;
            case 1125:
                Logger.debug(wtConst.TAGS, "#### handleMessage - MESSAGE_ON_MODEL2_CHANNEL_LEAVED");
                // The id of the user who left is read from the message's bundle.
                String _userId = msg.getData().getCharSequence("userId").toString();
                walkieTalkie.setUIPeopleCount(walkieTalkie.pttContext);

                // When the user who left is the lock holder, the total display is reset to the
                // channel's full tot, unless tot is -1.
                if (_userId != null && _userId.equals(walkieTalkie.pttContext.getLockerID())) {
                    Logger.debug(wtConst.TAGS, "eventHandler MESSAGE_ON_MODEL2_CHANNEL_LEAVED locker leaved");
                    if (walkieTalkie.pttContext.getChannelInfo() != null) {
                        if (walkieTalkie.pttContext.getChannelInfo().tot != -1) {
                            walkieTalkie.textTotal.setText(Integer.toString(walkieTalkie.pttContext.getChannelInfo().tot));
                        }
                    }
                }

                // As with a join, a leave is forwarded as both 9110 and 9103.
                walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 9110;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }

                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 9103;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }

                walkieTalkie.setUIGroupConnectButtonUpdate();
                break;
            case 1121:
                Logger.debug(wtConst.TAGS, "#### handleMessage - MESSAGE_ON_MODEL2_MESSAGE");

                walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                if (walkieTalkie.uiHandler != null) {
                    Message pMsg = Message.obtain(msg);
                    pMsg.what = 9103;
                    walkieTalkie.uiHandler.sendMessage(pMsg);
                }
                // A new message marks the badge button and then refreshes the app icon badge
                // count.
                walkieTalkie.setUIBadgeButton(true, false);
                IconBadgeManager.updateIconBadgeCount(false, WalkieTalkie.instance);
                break;
            case 110:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "BT_DEVICE_CONNECT");
                // Device connect, disconnect and SCO state changes all end in the same Bluetooth
                // button refresh.
                walkieTalkie.setUIBluetoothButton();
                break;
            case 105:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "BT_DEVICE_DISCONNECT");
                walkieTalkie.setUIBluetoothButton();
                break;
            case 102:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "BT_DEVICE_SCO_STATE " +
                        "PlayerService.isSpeakerOn : " + PlayerService.isSpeakerOn +
                        " audioManager.isSpeakerphoneOn() : " + walkieTalkie.audioManager.isSpeakerphoneOn() +
                        " PTTAudioManager.getInstance().isBluetoothScoOn() : " + PTTAudioManager.getInstance().isBluetoothScoOn());
                walkieTalkie.setUIBluetoothButton();
                break;
            case 103:
                if (Build.VERSION.SDK_INT >= 14) {
                    Logger.debug(wtConst.TAGS, "BT_DEVICE_AUDIO_STATE");

                    // Reads the headset audio state from the bundle; no branch acts on it.
                    int state = msg.getData().getInt(BluetoothProfile.EXTRA_STATE);

                    if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {

                    }
                }
                break;
            case 1100:
                // message delivery failure, reported by error code
                Bundle bundle = msg.getData();
                // The error code is read from the bundle with no default.
                String errorCode = bundle.getString("errorCode");

                // Only E0029 and E0032 have their own messages; any other code shows nothing.
                if (errorCode.equals("E0029")) {
                    Toast toast = Toast.makeText(walkieTalkie, walkieTalkie.getString(R.string.chat_error_e0029), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (errorCode.equals("E0032")) {
                    Toast toast = Toast.makeText(walkieTalkie, walkieTalkie.getString(R.string.chat_error_e0032), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;
            case 902:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "WTAUDIOCAPTURE_RAW_DATA_END");
                walkieTalkie.setUIBadgeButton(false, true);
                IconBadgeManager.updateIconBadgeCount(false, WalkieTalkie.instance);
                // The end of capture is forwarded to the popup handler only while the common
                // popup's type is 5; the badge update before it always runs.
                if (CommonPopup.popup_type == 5) {
                    walkieTalkie.uiHandler = PTTContextManager.getInstance().getPopupHandler();
                    if (walkieTalkie.uiHandler != null) {
                        Message pMsg = Message.obtain(msg);
                        pMsg.what = 902;
                        walkieTalkie.uiHandler.sendMessage(pMsg);
                    }
                }
                break;
            case 123654:
                // statistics update
                String statsString = (String) msg.obj;

                // The raw statistics string comes from msg.obj. A null parse result leaves the
                // statistics view as it was.
                String parsedStats = walkieTalkie.statsUpdateParser(statsString);

                if (parsedStats != null) {
                    walkieTalkie.onStatsRefresh(parsedStats);
                }
                break;
            case 9003:
                // Lock and unlock requests are only logged here.
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MSG_REQUEST_CHANNLE_LOCK");
                break;
            case 9004:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MSG_REQUEST_CHANNLE_UNLOCK");
                break;
            case 204:
                Logger.debug(wtConst.TAGS, "wtConst.SETTINGS_LANGUAGE");
                // The new language is applied first, so the server and channel names looked up
                // next come back in that language.
                PlayerService.changeLanguage(PlayerService.lang, WalkieTalkie.instance);
                walkieTalkie.sendMessageToPlayerService(9032, WalkieTalkie.changeServerNameByCurLang() + " - " +
                        WalkieTalkie.changeChannelNameByCurLang());

                if (walkieTalkie.textServerName != null) {
                    walkieTalkie.textServerName.setText(WalkieTalkie.changeServerNameByCurLang());
                }
                String channelName = WalkieTalkie.changeChannelNameByCurLang();
                // While a group channel is connected its name is shown in place of the regular
                // channel name.
                String groupChannelName = walkieTalkie.pttContext.getGroupChannel().isGroupChannelConnected() ?
                        walkieTalkie.pttContext.getGroupChannel().getGroupChannelName() : channelName;
                walkieTalkie.textChannelName.setText(groupChannelName);
                break;
            case 1200:
                Logger.debug(wtConst.TAGS, "wtConst.PTT_BADGE_UPDATE PlayerService.pttBadge - " + PlayerService.pttBadge);

                // The badge refresh is followed by a notification title update built the same way
                // as on channel start.
                walkieTalkie.setUIBadgeButton(false, true);
                IconBadgeManager.updateIconBadgeCount(false, WalkieTalkie.instance);
                walkieTalkie.sendMessageToPlayerService(9032, WalkieTalkie.changeServerNameByCurLang() + " - " +
                        WalkieTalkie.changeChannelNameByCurLang());
                break;

            case 11101:
                Logger.debug(wtConst.TAGS, "#### handleMessage - HEADSET_PLUGGED audioManager.isSpeakerphoneOn() - " + walkieTalkie.audioManager.isSpeakerphoneOn());
                // Headset plug, unplug and call hang-up all refresh only the speaker button.
                walkieTalkie.setUISpeakerButtonUpdate();
                break;
            case 11102:
                Logger.debug(wtConst.TAGS, "#### handleMessage - HEADSET_UNPLUGGED - PlayerService.isSpeakerOn - "
                        + PlayerService.isSpeakerOn);
                walkieTalkie.setUISpeakerButtonUpdate();
                break;
            case 11100:
                Logger.debug(wtConst.TAGS, "#### handleMessage - CALL_HANGUP");
                walkieTalkie.setUISpeakerButtonUpdate();
                break;
            //Channel Status
            case 12002:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "GROUP_CHANNEL_RESPONSE_BYE");
                // Controls are reset to their initial state before the full refresh redraws them
                // from pttContext.
                walkieTalkie.setUIControlInit();
                walkieTalkie.setUIAllRefresh(walkieTalkie.pttContext.getServerInfo(), walkieTalkie.pttContext.getStmConfig(),
                        walkieTalkie.pttContext.getChannelInfo());
                break;
            case 13001:
            case 13002:
                // The total is shown only when the channel info exists and tot is positive. The
                // controls are then reset and every view refreshed.
                if (walkieTalkie.pttContext.getChannelInfo() != null) {
                    if (walkieTalkie.pttContext.getChannelInfo().tot > 0) {
                        walkieTalkie.textTotal.setText(String.valueOf(walkieTalkie.pttContext.getChannelInfo().tot));
                    }
                }

                walkieTalkie.setUIControlInit();
                walkieTalkie.setUIAllRefresh(walkieTalkie.pttContext.getServerInfo(), walkieTalkie.pttContext.getStmConfig(),
                        walkieTalkie.pttContext.getChannelInfo());
                break;
            case 16:
                // remaining talk time countdown
                if (walkieTalkie.pttContext.getGroupChannel().isGroupChannelConnected()) {
                    // The group counter is used while a group channel is connected, otherwise the
                    // player counter.
                    tot = walkieTalkie.pttContext.groupTotCounting;
                } else {
                    tot = walkieTalkie.pttContext.playerTotCounting;
                }

                // The display shows the time left and never goes below zero: with a channel tot of
                // 60, a count of 15 shows 45 and a count of 70 shows 0.
                if (tot <= walkieTalkie.pttContext.getChannelInfo().tot) {
                    walkieTalkie.textTotal.setText(Integer.toString(walkieTalkie.pttContext.getChannelInfo().tot - tot));
                } else {
                    walkieTalkie.textTotal.setText(Integer.toString(0));
                }
                break;
            case 99999:
                Logger.debug(WalkieTalkie.class.getSimpleName(), "MSG_APP_EXIT");
                // Shutdown releases video, cancels notification 100 if the service is running and
                // turns the speakerphone off, before the service is unbound and then stopped.
                VideoPTTManager.getInstance().uninitialize();
                if (PlayerService.instance != null) {
                    PlayerService.instance.cancelNotification(100);
                }
                PTTAudioManager.getInstance().setSpeakerphoneOn(false);
                walkieTalkie.doUnbindService();
                walkieTalkie.stopService(walkieTalkie.serviceIntent);
                // When a channel config exists, its auth token is blanked and the config is stored
                // back through setStmConfigInfoAll before the process ends.
                if (PTTContextManager.getInstance().getStmChannelConfig() != null) {
                    Logger.debug(WalkieTalkie.class.getSimpleName(), " init auth token");
                    PTTContextManager.getInstance().getStmChannelConfig().authPacket.token = "";
                    PTTContextManager.getInstance().setStmConfigInfoAll(PTTContextManager.getInstance().getStmChannelConfig());
                }

                System.runFinalization();
                // System.exit ends the process, so the break after it is never reached.
                System.exit(0);
                break;
        }
    }

}
