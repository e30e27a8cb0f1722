/*
 * Turns Android Messages into calls on an LSMPClientEvent listener, each call tagged with the
 * current connection id from LSMPClient. createHandler stores the listener and wraps this
 * dispatcher in a new DispatcherHandler. onHandlerMessage receives a dispatcher and a Message,
 * switches on Message.what and casts Message.obj to the packet, Map or String that branch expects.
 * It then turns string fields such as chat type, media type, presence, network and reason into
 * integer codes and calls one listener method. Every error path, whether a packet error, a
 * file-transfer failure or a what 900001 report, ends in reportErrorWithExtras and the listener's
 * onError. The remaining static methods are small helpers for hex hashing, string decoding, query
 * parsing, a bit test and posting error messages.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalmemex.lookietalkie.lsmp.client.old.ServerConnection;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AcceptChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckChatMessageReceivedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckNotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactGroupPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthOnlyPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.BasePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CancelInvitingChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteAcceptedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteCancelledPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInviteRejectedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatInvitedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatLeftPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatMessageAckPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatMessageReceivedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ChatRemovedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ConnectPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CustomStringDataPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactGroupPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DisconnectPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DisconnectedEventPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EnterChatRoomPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EventC2SCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EventCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ExpireAuthKeyPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatMemberListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatRoomListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactGroupListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetFileTransferInfoPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetUserProfilePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteAddChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.KeepAlivePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.LeaveChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.MessageReadCompletePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.MessageReadCompletedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.NotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.PresencePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RejectChatPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RingPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RingedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SearchUserListPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendC2SCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendChatMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendCustomMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendNotificationMessagePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SetPushTokenPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactGroupNamePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdatePresencePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateUserProfilePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UserProfileUpdatedPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UserPropertiesPacket;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The only per-instance state is the listener and the last handler created; every helper except
 * createHandler and the two error reporters is static and keeps no state.
 */
public final class ClientMessageDispatcher
{
   // LSMPClientEvent 调用者处理引用。
   LSMPClientEvent eventListener;
   // 新建的 hander。
   private Handler handler;
   
   /**
    * Turns a numeric chat type back into its wire name, the inverse of chatTypeCode for the nine
    * listed codes. Any other code, such as 4 or 13, returns the empty string rather than null.
    */
   public static String chatTypeName(int chatType) {
      String chatName = "";
      switch (chatType)
      {
         case 1:
            chatName = "text";
            break;
         case 2:
            chatName = "audio";
            break;
         case 3:
            chatName = "video";
            break;
         case 10:
            chatName = "video_one2one";
            break;
         case 11:
            chatName = "video_one2many";
            break;
         case 12:
            chatName = "video_many2many";
            break;
         case 20:
            chatName = "audio_one2one";
            break;
         case 21:
            chatName = "audio_one2many";
            break;
         case 22:
            chatName = "audio_many2many";
            break;
      }
      
      return chatName;
   }

   /**
    * Matches exactly and case-sensitively, so "Video" or any unknown name falls back to 1, the
    * same code as "text". The name must not be null, because equals is called on it.
    */
   static int chatTypeCode(String chatName) {
      int chatTypeCode = 1;
      
      if (chatName.equals("text")) {
         chatTypeCode = 1;
      }
      else if (chatName.equals("audio")) {
         chatTypeCode = 2;
      }
      else if (chatName.equals("video")) {
         chatTypeCode = 3;
      }
      else if (chatName.equals("video_one2one")) {
         chatTypeCode = 10;
      }
      else if (chatName.equals("video_one2many")) {
         chatTypeCode = 11;
      }
      else if (chatName.equals("video_many2many")) {
         chatTypeCode = 12;
      }
      else if (chatName.equals("audio_one2one")) {
         chatTypeCode = 20;
      }
      else if (chatName.equals("audio_one2many")) {
         chatTypeCode = 21;
      }
      else if (chatName.equals("audio_many2many")) {
         chatTypeCode = 22;
      }
      
      return chatTypeCode;
   }
   
   /**
    * Keywords match ignoring case, so "AUDIO" gives 2. Any other text is read as a decimal number,
    * so "7" gives 7. Text that does not parse, including null, keeps the default 1 because the
    * NumberFormatException is swallowed.
    */
   static int parseMediaType(String mediaType) {
     int mtype = 1;
     if ("text".equalsIgnoreCase(mediaType))
       mtype = 1;
     else if ("audio".equalsIgnoreCase(mediaType))
       mtype = 2;
     else if ("file".equalsIgnoreCase(mediaType)) {
       mtype = 3;
     } else {
       try {
         mtype = Integer.parseInt(mediaType);
       }
       catch (Exception e)
       {
       }
     }
     return mtype;
   }
   
   /**
    * Unlike parseMediaType, the keywords here are case-sensitive and the fallback is 0. "online"
    * gives 1, "Online" fails both the keyword test and parseInt and gives 0, and "9" passes
    * through as 9.
    */
   static int parsePresenceCode(String presence) {
     int code = 0;

     if ("online".equals(presence))
       code = 1;
     else if ("offline".equals(presence))
       code = 2;
     else if ("busy".equals(presence))
       code = 3;
     else if ("be_right_back".equals(presence))
       code = 4;
     else if ("on_a_meeting".equals(presence))
       code = 5;
     else if ("on_the_phone".equals(presence))
       code = 6;
     else if ("out_to_lunch".equals(presence))
       code = 7;
     else {
       try
       {
         code = Integer.parseInt(presence);
       } catch (Exception e) {
       }
     }
     return code;
   }

   /**
    * 读取以 0 结尾的 UTF-8 字符串，失败时恢复缓冲区位置。
    */
   public static String readCString(ByteBuffer buf)
   {
     String v = null;
     try {
       // The mark lets the method rewind to the first byte of the string after scanning for the
       // terminator, and lets the catch block restore the caller's position.
       buf.mark();
       int ucp = 0;
       while ((ucp = buf.get()) != 0);
       // After the scan loop the position sits one past the zero byte, so position minus 2 is the
       // index of the last content byte. Example: starting at 0 with bytes 'a', 'b', 0, the loop
       // stops at position 3, uend is 1, and the array length is 1 - 0 + 1 = 2.
       int uend = buf.position() - 2;
       buf.reset();
       byte[] ubuf = new byte[uend - buf.position() + 1];
       buf.get(ubuf);
       v = new String(ubuf, "UTF-8");

       // Steps over the zero byte so the next read begins just after the terminator. An empty
       // string (a lone 0) gives a zero-length array and "".
       buf.position(buf.position() + 1);
     } catch (Exception exp) {
       // If no zero byte appears before the limit, get throws BufferUnderflowException, the buffer
       // is rewound to its starting position and null is returned, so nothing is consumed. A null
       // buffer fails at mark and also returns null.
       if (buf != null)
         buf.reset();
     }
     return v;
   }

   // 由 DispatcherHandler 调用，将收到的消息分发给 LSMPClientEvent。
   static void onHandlerMessage(ClientMessageDispatcher dispatcher, Message message)
   {
      if (DebugLogger.isDebugEnabled()) {
         DebugLogger.debug(dispatcher.getClass().getSimpleName(), "onHandelerMessage msg=" + message);
      }
      int what = message.what;
      // A BasePacket whose response type is -103 becomes an onError call. The call uses the
      // packet's error code and message and a Bundle whose commandId is the Message's what. The
      // early return means the switch, and so the normal callback, never runs for it. Non-packet
      // objs such as Maps and Strings skip this test, and instanceof already excludes null.
      if (message.obj != null && message.obj instanceof BasePacket) {
         BasePacket packet = (BasePacket) message.obj;
         if (packet.getResponseType() == -103) {
            Bundle bundle = new Bundle();
            bundle.putInt("commandId", message.what);
            dispatcher.reportErrorWithExtras(LSMPClient.getInstance().getConnectionId(), packet.getError().getCode(),
                  packet.getError().getMessage(), bundle);
            return;
         }
      }
      // Read once for the whole switch. If createHandler was never called on this dispatcher,
      // every branch that calls the listener fails with NullPointerException.
      LSMPClientEvent listener = dispatcher.eventListener;
      // Each branch casts message.obj to the class it expects for that what value, so an obj of
      // another type throws ClassCastException. Most packet branches end their listener call with
      // extractPayloadBytes(packet), 0 and extractPayloadInt(packet). Those become null, 0 and 0
      // when the packet carries no extra data.
      switch (what)
      {
         case -127:
         {
            ChatInvitedPacket packet = (ChatInvitedPacket) message.obj;
            // The invitation names its chat type. The name is turned into a code here, so an
            // unknown name reaches the listener as 1.
            int chatType = chatTypeCode(packet.getChatType());
            listener.onChatInvited(LSMPClient.getInstance().getConnectionId(), packet.getChatId(), chatType,
                  packet.getInviterId(), packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -126:
         {
            RingedPacket packet = (RingedPacket) message.obj;
            listener.onRinged(LSMPClient.getInstance().getConnectionId(), packet.getChatId(), packet.getFromUserId(),
                  packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -125:
         {
            ChatInviteAcceptedPacket packet = (ChatInviteAcceptedPacket) message.obj;
            String networkName = packet.getNetworkType();
            // Defaults to 3. "fixed" gives 1, "wifi" gives 2, and "lte", "wimax" and "wibro" give
            // 4. "3g", null and any other name stay 3. Every comparison ignores case, so "WiFi"
            // also gives 2.
            int networkType = 3;
            if ("fixed".equalsIgnoreCase(networkName)) {
               networkType = 1;
            }
            else if ("wifi".equalsIgnoreCase(networkName)) {
               networkType = 2;
            }
            else if (!"3g".equalsIgnoreCase(networkName) && ("lte".equalsIgnoreCase(networkName)
                  || "wimax".equalsIgnoreCase(networkName) || "wibro".equalsIgnoreCase(networkName))) {
               networkType = 4;
            }
            // An absent or empty port becomes 0. Other text is parsed as a decimal int, so text
            // that is not a number throws NumberFormatException out of this method before the
            // listener is called.
            int port = packet.getPort() != null && !packet.getPort().equals("")
                  ? new Integer(packet.getPort()).intValue() : 0;
            listener.onChatInviteAccepted(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getUserId(), packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  packet.getAddress(), packet.getMediaInfo(), port, packet.getDeviceId(), networkType,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -124:
         {
            ChatInviteRejectedPacket packet = (ChatInviteRejectedPacket) message.obj;
            String reason = packet.getReason();
            // Matching ignores case, so "ONCHAT" gives 2. An unrecognised or null reason keeps 1,
            // the same code as "denied".
            int reasonCode = 1;
            if ("denied".equalsIgnoreCase(reason)) {
               reasonCode = 1;
            }
            else if ("onChat".equalsIgnoreCase(reason)) {
               reasonCode = 2;
            }
            else if ("inviting".equalsIgnoreCase(reason)) {
               reasonCode = 3;
            }
            listener.onChatInviteRejected(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getUserId(), packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  reasonCode, extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -123:
         {
            ChatInviteCancelledPacket packet = (ChatInviteCancelledPacket) message.obj;
            // The cancelled invitation carries its chat type as a name, converted here just as for
            // the invited branch above.
            int chatType = chatTypeCode(packet.getChatType());
            listener.onChatInviteCancelled(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getUserId(), packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  chatType, extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -122:
         {
            ChatMessageReceivedPacket packet = (ChatMessageReceivedPacket) message.obj;
            // A media name or numeric string becomes an integer, with anything unparseable
            // becoming 1.
            int mediaType = parseMediaType(packet.getMediaType());
            listener.onChatMessageReceived(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getFromUserId(), packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3,
                  mediaType, packet.getMessageId(), packet.getMessage(), packet.getSentTime(),
                  packet.getUnreadCount(), packet.getFileInfo(), extractPayloadBytes(packet), 0,
                  extractPayloadInt(packet));
            break;
         }
         case -121:
         {
            ChatLeftPacket packet = (ChatLeftPacket) message.obj;
            // Only the exact strings "1" and "2" are recognised. Any other reason, including null,
            // reports 1.
            int reasonCode = 1;
            String reason = packet.getReason();
            if ("1".equals(reason)) {
               reasonCode = 1;
            }
            else if ("2".equals(reason)) {
               reasonCode = 2;
            }
            listener.onChatLeaved(LSMPClient.getInstance().getConnectionId(), packet.getChatId(), packet.getUserId(),
                  packet.additionalInfo1, packet.additionalInfo2, packet.additionalInfo3, reasonCode,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -120:
         {
            ChatRemovedPacket packet = (ChatRemovedPacket) message.obj;
            listener.onChatRemoved(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         // Consumed with no listener call. The same holds for what -15 and 113 further down.
         case -119:
         {
            break;
         }
         case -112:
         {
            // Unlike most packet branches, this callback receives only the chat id and message id,
            // with no payload arguments.
            ChatMessageAckPacket packet = (ChatMessageAckPacket) message.obj;
            listener.onChatMessageAckReceived(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getMessageId());
            break;
         }
         case -111:
         {
            NotificationMessagePacket packet = (NotificationMessagePacket) message.obj;
            listener.onNotifcationMessageReceived(LSMPClient.getInstance().getConnectionId(), packet.notification,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -109:
         {
            MessageReadCompletedPacket packet = (MessageReadCompletedPacket) message.obj;
            listener.onMessageReadCompleted(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                  packet.getUserId(), packet.getMessageId(), extractPayloadBytes(packet), 0,
                  extractPayloadInt(packet));
            break;
         }
         case -95:
         {
            UpdatePresencePacket packet = (UpdatePresencePacket) message.obj;
            listener.onUpdatePresenceResponse(LSMPClient.getInstance().getConnectionId(), extractPayloadBytes(packet),
                  0, extractPayloadInt(packet));
            break;
         }
         case -94:
         {
            PresencePacket packet = (PresencePacket) message.obj;
            // A presence name becomes 1 to 7, a numeric string passes through, and anything else
            // gives 0.
            int presence = parsePresenceCode(packet.getPresence());
            listener.onPresenceReceived(LSMPClient.getInstance().getConnectionId(), packet.getUserId(), presence,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -79:
         {
            DisconnectedEventPacket packet = (DisconnectedEventPacket) message.obj;
            // reasonCode stays 1 only when the reason is null. A non-null reason yields 1 for
            // "loggedInWithOtherDevice" and 2 for "killSession". Any other text, including the
            // empty string, yields 0.
            int reasonCode = 1;
            if (packet.getReason() != null) {
               try {
                  String reason = packet.getReason();
                  int code = 0;
                  if (reason.equals("loggedInWithOtherDevice")) {
                     code = 1;
                  }
                  else if (reason.equals("killSession")) {
                     code = 2;
                  }
                  reasonCode = code;
               } catch (Exception e) {
               }
            }
            // ServerConnection is told of the disconnect before the listener is called, so
            // listener code runs after handleDisconnect has returned.
            ServerConnection.getInstance().handleDisconnect();
            listener.onDisconnected(LSMPClient.getInstance().getConnectionId(), reasonCode,
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case -15:
         {
            break;
         }
         case -14:
         {
            // For what -14 and -12 the callback fires only when the response type is 2. The other
            // negative-what branches call the listener without that test.
            SendC2SCustomMessagePacket packet = (SendC2SCustomMessagePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "SendC2SCustomMessagePacket packet=" + packet);
            if (packet.getResponseType() == 2) {
               listener.onC2SSendCustomMessageResponse(LSMPClient.getInstance().getConnectionId(),
                     packet.getMessageId(), packet.getResponseData(), extractPayloadBytes(packet), 0,
                     extractPayloadInt(packet));
            }
            break;
         }
         case -13:
         {
            EventC2SCustomMessagePacket packet = (EventC2SCustomMessagePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "EventC2SCustomMessagePacket packet=" + packet);
            listener.onC2SCustomMessageReceived(LSMPClient.getInstance().getConnectionId(), packet.getFromId(),
                  packet.getMessageType(), packet.getMessage(), extractPayloadBytes(packet), 0,
                  extractPayloadInt(packet));
            break;
         }
         case -12:
         {
            SendCustomMessagePacket packet = (SendCustomMessagePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "SendCustomMessagePacket packet=" + packet);
            if (packet.getResponseType() == 2) {
               listener.onSendCustomMessageResponse(LSMPClient.getInstance().getConnectionId(),
                     packet.getMessageId(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case -11:
         {
            EventCustomMessagePacket packet = (EventCustomMessagePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "EventCustomMessagePacket packet=" + packet);
            listener.onCustomMessageReceived(LSMPClient.getInstance().getConnectionId(), packet.getFromUserId(),
                  packet.getMessage(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 1:
         {
            // Response type 2 with a non-empty auth error code goes to onError instead of
            // onConnectResponse. That call carries commandId 1 and a fixed message, and the inner
            // break leaves the switch. Any response type other than 2 produces no callback at all.
            ConnectPacket packet = (ConnectPacket) message.obj;
            if (packet.getResponseType() == 2) {
               if (packet.getAuthErrorCode() != null && !packet.getAuthErrorCode().equals("")) {
                  Bundle bundle = new Bundle();
                  bundle.putInt("commandId", what);
                  dispatcher.reportErrorWithExtras(LSMPClient.getInstance().getConnectionId(),
                        packet.getAuthErrorCode(), "Connect success but auth failed.", bundle);
                  break;
               }
               // sessionId and serverVersion are read as fields, while the auth info comes through
               // a getter.
               listener.onConnectResponse(LSMPClient.getInstance().getConnectionId(), packet.sessionId,
                     packet.serverVersion, packet.getAuthInfo(), extractPayloadBytes(packet), 0,
                     extractPayloadInt(packet));
            }
            break;
         }
         case 2:
         {
            // Unlike the connect branch, an auth error code here is not routed to onError. It is
            // passed to onAuthResponse as one of its arguments.
            AuthPacket packet = (AuthPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAuthResponse(LSMPClient.getInstance().getConnectionId(), packet.getUserId(),
                     packet.getAuthKey(), packet.getSessionId(), packet.getUserName(), packet.getNickName(),
                     packet.getProfileImageUrl(), packet.getStatusMessage(), packet.getPhoneNumber(),
                     packet.getEmail(), packet.getServerTime(), packet.getExpireTime(), packet.getAuthErrorCode(),
                     packet.getAuthInfo(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 3:
         {
            ExpireAuthKeyPacket packet = (ExpireAuthKeyPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onExpireAuthKeyResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 4:
         {
            DisconnectPacket packet = (DisconnectPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onDisconnectResponse(LSMPClient.getInstance().getConnectionId(), extractPayloadBytes(packet),
                     0, extractPayloadInt(packet));
            }
            break;
         }
         case 5:
         {
            AuthOnlyPacket packet = (AuthOnlyPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAuthOnlyResponse(LSMPClient.getInstance().getConnectionId(), packet.getUserId(),
                     packet.getAuthKey(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 17:
         {
            // From here through what 65, a response reaches the listener only when its response
            // type is 2. Packets with any other type that the -103 check did not catch produce no
            // callback.
            GetContactGroupListPacket packet = (GetContactGroupListPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onGetContactGroupListResponse(LSMPClient.getInstance().getConnectionId(), packet.groupList,
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 18:
         {
            AddContactGroupPacket packet = (AddContactGroupPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAddContactGroupResponse(LSMPClient.getInstance().getConnectionId(), packet.getGroupId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 19:
         {
            UpdateContactGroupNamePacket packet = (UpdateContactGroupNamePacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onUpdateContactGroupNameResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 20:
         {
            DeleteContactGroupPacket packet = (DeleteContactGroupPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onDeleteContactGroupResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 21:
         {
            GetContactListPacket packet = (GetContactListPacket) message.obj;
            if (packet.getResponseType() == 2) {
               // The contact list is passed with the group id from the response, so the listener
               // can tell which group the list belongs to.
               listener.onGetContactListResponse(LSMPClient.getInstance().getConnectionId(), packet.contactList,
                     packet.getGroupId(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 22:
         {
            AddContactPacket packet = (AddContactPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAddContactResponse(LSMPClient.getInstance().getConnectionId(), extractPayloadBytes(packet),
                     0, extractPayloadInt(packet));
            }
            break;
         }
         case 23:
         {
            UpdateContactPacket packet = (UpdateContactPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onUpdateContactResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 24:
         {
            DeleteContactPacket packet = (DeleteContactPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onDeleteContactResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 25:
         {
            SearchUserListPacket packet = (SearchUserListPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onSearchedUserListResponse(LSMPClient.getInstance().getConnectionId(), packet.userList,
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 32:
         {
            SetPushTokenPacket packet = (SetPushTokenPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onSetPushTokenResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 33:
         {
            AckChatMessageReceivedPacket packet = (AckChatMessageReceivedPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAckChatMessageReceivedResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 34:
         {
            MessageReadCompletePacket packet = (MessageReadCompletePacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onMessageReadCompleteResponse(LSMPClient.getInstance().getConnectionId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 49:
         {
            InviteChatPacket packet = (InviteChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               // The chat type name in the response is converted to its integer code only inside
               // the response type 2 test.
               int chatType = chatTypeCode(packet.getChatType());
               listener.onInviteChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(), chatType,
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 50:
         {
            RejectChatPacket packet = (RejectChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onRejectChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 51:
         {
            AcceptChatPacket packet = (AcceptChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onAcceptChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 52:
         {
            GetChatMemberListPacket packet = (GetChatMemberListPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onGetChatMemberListResponse(LSMPClient.getInstance().getConnectionId(), packet.memberList,
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 53:
         {
            LeaveChatPacket packet = (LeaveChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onLeaveChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 54:
         {
            CancelInvitingChatPacket packet = (CancelInvitingChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onCancelInvitingChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 55:
         {
            SendChatMessagePacket packet = (SendChatMessagePacket) message.obj;
            if (packet.getResponseType() == 2) {
               // Passes the client message id together with the server message id, the sent time
               // and the unread count from the response.
               listener.onSendChatMessageResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     packet.getMessageId(), packet.getSentTime(), packet.getUnreadCount(),
                     packet.getServerMessageId(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 56:
         {
            RingPacket packet = (RingPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onRingResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 64:
         {
            InviteAddChatPacket packet = (InviteAddChatPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onInviteAddChatResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 65:
         {
            EnterChatRoomPacket packet = (EnterChatRoomPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onEnterChatRoomResponse(LSMPClient.getInstance().getConnectionId(), packet.getChatId(),
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 69:
         {
            // Cases 69, 70, 71 and 82 call the listener without any response type test, so every
            // such packet that passed the -103 check is delivered.
            UserPropertiesPacket packet = (UserPropertiesPacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "UserPropertiesPacket packet=" + packet);
            listener.onUserPropertiesResponse(LSMPClient.getInstance().getConnectionId(), packet.getProperties(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 70:
         {
            GetUserProfilePacket packet = (GetUserProfilePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "GetUserProfilePacket packet=" + packet);
            listener.onGetUserProfileResponse(LSMPClient.getInstance().getConnectionId(), packet.getProfile(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 71:
         {
            UpdateUserProfilePacket packet = (UpdateUserProfilePacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "UpdateUserProfilePacket packet=" + packet);
            listener.onUpdateUserProfileResponse(LSMPClient.getInstance().getConnectionId(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 81:
         {
            SendNotificationMessagePacket packet = (SendNotificationMessagePacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onSendNotificationMessageResponse(LSMPClient.getInstance().getConnectionId(),
                     packet.getMessageId(), extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 82:
         {
            AckNotificationMessagePacket packet = (AckNotificationMessagePacket) message.obj;
            listener.onAckNotificationMessageResponse(LSMPClient.getInstance().getConnectionId(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 97:
         {
            GetChatRoomListPacket packet = (GetChatRoomListPacket) message.obj;
            if (packet.getResponseType() == 2) {
               listener.onGetChatRoomListResponse(LSMPClient.getInstance().getConnectionId(), packet.chatRoomList,
                     extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 98:
         {
            CustomStringDataPacket packet = (CustomStringDataPacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "CustomStringDataPacket packet=" + packet);
            if (packet.getResponseType() == 2) {
               // The data type, key and value are public fields of the packet and are passed
               // through unchanged.
               listener.onResponseCustomStringData(LSMPClient.getInstance().getConnectionId(), packet.dataType,
                     packet.dataKey, packet.dataValue, extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            }
            break;
         }
         case 112:
         {
            UserProfileUpdatedPacket packet = (UserProfileUpdatedPacket) message.obj;
            DebugLogger.debug(dispatcher.getClass().getSimpleName(), "UserProfileUpdatedReceived packet=" + packet);
            listener.onUserProfileUpdatedReceived(LSMPClient.getInstance().getConnectionId(), packet.getUserId(),
                  extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            break;
         }
         case 113:
         {
            break;
         }
         case 114:
         {
            // This packet is only logged when debug logging is on; no listener method is called.
            GetFileTransferInfoPacket packet = (GetFileTransferInfoPacket) message.obj;
            if (DebugLogger.isDebugEnabled()) {
               DebugLogger.debug(dispatcher.getClass().getSimpleName(), "GetFileTransferInfoPacket packet=" + packet);
            }
            break;
         }
         case 115:
         {
            KeepAlivePacket packet = (KeepAlivePacket) message.obj;
            // The listener is notified before ServerConnection.handleKeepAlive runs, the reverse
            // of the order used in the disconnect branch. This callback takes no connection id.
            listener.onKeepAliveReceived(extractPayloadBytes(packet), 0, extractPayloadInt(packet));
            ServerConnection.getInstance().handleKeepAlive();
            break;
         }
         case 300000:
         {
            // File-transfer results use what values from 300000 up and carry the transfer id in
            // the Message's data Bundle under "fileTransferId". Message.getData creates an empty
            // Bundle when none was set, so a missing key yields null here.
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            listener.onUploadFileResponse(LSMPClient.getInstance().getConnectionId(), fileTransferId);
            break;
         }
         case 300001:
         {
            // Upload progress travels in arg2; arg1 is not read by this branch.
            int progress = message.arg2;
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            listener.onUploadFileStatusUpdated(LSMPClient.getInstance().getConnectionId(), fileTransferId, progress);
            break;
         }
         case 300002:
         {
            String fileTransferId = "";
            if (message.getData() != null) {
               fileTransferId = message.getData().getString("fileTransferId");
            }
            // obj must be a Map of String values. fileCategoryId must be a decimal string, because
            // it is parsed without a guard in the listener call. A non-empty fileSize must be a
            // decimal int that fits in an int.
            Map result = (Map) message.obj;
            String fileCategoryId = (String) result.get("fileCategoryId");
            String reqAdditionalInfo1 = (String) result.get("reqAdditionalInfo1");
            result.get("reqAdditionalInfo2");
            result.get("reqAdditionalInfo3");
            String additionalInfo1 = (String) result.get("additionalInfo1");
            String additionalInfo2 = (String) result.get("additionalInfo2");
            result.get("additionalInfo3");
            String userId = (String) result.get("userId");
            String fileName = (String) result.get("fileName");
            String fileSizeText = (String) result.get("fileSize");
            int fileSize = 0;
            if (fileSizeText != null && fileSizeText.length() > 0) {
               fileSize = Integer.parseInt(fileSizeText);
            }
            // For category "3" the info values shift: additionalInfo2 takes the old
            // additionalInfo1, and additionalInfo1 takes the request's reqAdditionalInfo1.
            // Example: with reqAdditionalInfo1 "r", additionalInfo1 "a" and additionalInfo2 "b",
            // the listener receives "r" and "a". Any other category passes "a" and "b".
            if ("3".equals(fileCategoryId)) {
               additionalInfo2 = additionalInfo1;
               additionalInfo1 = reqAdditionalInfo1;
            }
            listener.onUploadFileCompleted(LSMPClient.getInstance().getConnectionId(),
                  Integer.parseInt(fileCategoryId), fileTransferId, userId, fileSize, fileName, additionalInfo1,
                  additionalInfo2, null);
            break;
         }
         case 300003:
         {
            // For a failed upload, obj is the error code string. A null or empty code is logged
            // and replaced by the fixed fallback code.
            String errorCode = (String) message.obj;
            if (errorCode == null || errorCode.length() <= 0) {
               DebugLogger.error(dispatcher.getClass().getSimpleName(), "file upload. error code is null.");
               errorCode = "E93003";
            }
            // Copies the Message's data, so extras such as fileTransferId travel with the error,
            // then adds commandId 300. Failed downloads and deletions use 301 and 302 in the same
            // way.
            Bundle bundle = new Bundle(message.getData());
            bundle.putInt("commandId", 300);
            dispatcher.reportErrorWithExtras(LSMPClient.getInstance().getConnectionId(), errorCode,
                  "file upload fail", bundle);
            break;
         }
         case 300004:
         {
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            listener.onAbortFileUploadingResponse(LSMPClient.getInstance().getConnectionId(), fileTransferId);
            break;
         }
         case 300010:
         {
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            listener.onDownloadFileResponse(LSMPClient.getInstance().getConnectionId(), fileTransferId);
            break;
         }
         case 300011:
         {
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            int progress = message.arg2;
            listener.onDownloadFileStatusUpdated(LSMPClient.getInstance().getConnectionId(), fileTransferId,
                  progress);
            break;
         }
         case 300012:
         {
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            // The cast is to HashMap, so the obj must be a HashMap or a subclass, not just any Map
            // as in the upload branch.
            Map result = (HashMap) message.obj;
            // The category is parsed before the listener call, so a missing or non-numeric value
            // throws NumberFormatException and no callback runs.
            int fileCategoryId = Integer.parseInt((String) result.get("fileCategoryId"));
            String reqAdditionalInfo1 = (String) result.get("reqAdditionalInfo1");
            String reqAdditionalInfo2 = (String) result.get("reqAdditionalInfo2");
            String reqAdditionalInfo3 = (String) result.get("reqAdditionalInfo3");
            listener.onDownloadFileCompleted(LSMPClient.getInstance().getConnectionId(), fileCategoryId,
                  fileTransferId, reqAdditionalInfo1, reqAdditionalInfo2, reqAdditionalInfo3);
            break;
         }
         case 300013:
         {
            // As in the upload failure branch, a null or empty code is logged and replaced by a
            // fixed fallback code.
            String errorCode = (String) message.obj;
            if (errorCode == null || errorCode.length() <= 0) {
               DebugLogger.error(dispatcher.getClass().getSimpleName(), "file download. error code is null.");
               errorCode = "E93004";
            }
            Bundle bundle = new Bundle(message.getData());
            bundle.putInt("commandId", 301);
            dispatcher.reportErrorWithExtras(LSMPClient.getInstance().getConnectionId(), errorCode,
                  "file download fail", bundle);
            break;
         }
         case 300014:
         {
            String fileTransferId = message.getData() != null ? message.getData().getString("fileTransferId") : "";
            listener.onAbortFileDownloadingResponse(LSMPClient.getInstance().getConnectionId(), fileTransferId);
            break;
         }
         case 300015:
         {
            // With a null obj the listener still hears of the deletion, with category 0 and empty
            // strings. When a map is present, its values replace those defaults and are null for
            // absent keys. Here the transfer id comes from the map rather than from the data
            // Bundle.
            int fileCategoryId = 0;
            String fileTransferId = "";
            String reqAdditionalInfo1 = "";
            String reqAdditionalInfo2 = "";
            String reqAdditionalInfo3 = "";
            if (message.obj != null) {
               Map result = (HashMap) message.obj;
               fileCategoryId = Integer.parseInt((String) result.get("fileCategoryId"));
               fileTransferId = (String) result.get("fileTransferId");
               reqAdditionalInfo1 = (String) result.get("reqAdditionalInfo1");
               reqAdditionalInfo2 = (String) result.get("reqAdditionalInfo2");
               reqAdditionalInfo3 = (String) result.get("reqAdditionalInfo3");
            }
            listener.onDeleteFileCompleted(LSMPClient.getInstance().getConnectionId(), fileCategoryId,
                  fileTransferId, reqAdditionalInfo1, reqAdditionalInfo2, reqAdditionalInfo3);
            break;
         }
         case 300016:
         {
            String errorCode = "";
            String errorMessage = "";
            if (message.obj != null) {
               Map result = (HashMap) message.obj;
               errorCode = (String) result.get("errorCode");
               errorMessage = (String) result.get("errorMessage");
            }
            // Code and description fall back separately. A map holding only errorMessage "x"
            // reports the fixed code with description "x". A null obj reports both fixed defaults.
            String code = errorCode == null || errorCode.length() <= 0 ? "E94001" : errorCode;
            String description = errorMessage == null || errorMessage.length() <= 0 ? "file delete fail" : errorMessage;
            Bundle bundle = new Bundle(message.getData());
            bundle.putInt("commandId", 302);
            dispatcher.reportErrorWithExtras(LSMPClient.getInstance().getConnectionId(), code, description, bundle);
            break;
         }
         // arg1 picks one of five fixed code and message pairs, reported without extras. Any other
         // arg1 is only logged when debug logging is on and reaches no listener.
         case 900001:
            if (DebugLogger.isDebugEnabled()) {
               DebugLogger.debug(dispatcher.getClass().getSimpleName(), "MSG_ERROR");
            }
            if (900201 == message.arg1) {
               dispatcher.reportError(LSMPClient.getInstance().getConnectionId(), "E91001", "packetization error");
               break;
            }
            if (900301 == message.arg1) {
               dispatcher.reportError(LSMPClient.getInstance().getConnectionId(), "E92001", "packet parsing error");
               break;
            }
            if (900101 == message.arg1) {
               dispatcher.reportError(LSMPClient.getInstance().getConnectionId(), "E90001", "connection error");
               break;
            }
            if (900102 == message.arg1) {
               dispatcher.reportError(LSMPClient.getInstance().getConnectionId(), "E90002",
                     "connection closed error");
               break;
            }
            if (900401 == message.arg1) {
               dispatcher.reportError(LSMPClient.getInstance().getConnectionId(), "E92002",
                     "notfound command error");
               break;
            }
            if (DebugLogger.isDebugEnabled()) {
               DebugLogger.debug(dispatcher.getClass().getSimpleName(),
                     "MSG_ERROR : unexpcted error type : " + message.arg1);
            }
            break;
         default:
            break;
      }
   }

   /**
    * Sets the listener that onHandlerMessage and the error helpers use, so it must run before any
    * message is dispatched. Calling it again replaces both the listener and the stored handler.
    * Each call returns a new DispatcherHandler bound to this dispatcher.
    */
   public final Handler createHandler(LSMPClientEvent listener)
   {
      if(DebugLogger.isDebugEnabled())
         DebugLogger.debug(getClass().getSimpleName(), "prepare");
      eventListener = listener;
      handler = new DispatcherHandler(this);
      return handler;
   }

   private void reportError(String connectionId, String errorCode, String errorMessage)
   {
      // Errors with no extras pass a null Bundle to the listener.
      reportErrorWithExtras(connectionId, errorCode, errorMessage, null);
   }

   final void reportErrorWithExtras(String connectionId, String errorCode, String errorMessage, Bundle bundle)
   {
      // Every error path in this class ends here. onError receives null and two zeros after the
      // bundle.
      eventListener.onError(connectionId, errorCode, errorMessage, bundle, null, 0, 0);
   }

	 /**
	 * 基于 MD5 算法的散列算法。
	 */
   public static String md5Hex(String message)
   {
     String hex = "";
     try
     {
       MessageDigest md5 = MessageDigest.getInstance("MD5");
       // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
       // that default.
       byte[] bytes = md5.digest(message.getBytes());
       for (int i = 0; i < bytes.length; i++) {
         // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than "ffffffff".
         // A single hex digit gets a leading zero, so byte 10 becomes "0a". A successful call
         // therefore returns 32 hex characters.
         String tmp = Integer.toHexString(0xFF & bytes[i]);
         if (tmp.length() < 2)
           tmp = "0" + tmp;
         hex = hex + tmp;
       }
     }
     catch (Exception e) {
       // An unavailable algorithm or a null message is caught here, and the method returns ""
       // instead of throwing.
       e.printStackTrace();
     }
     return hex;
   }
   
   /**
    * 基于 SHA-512 散列算法。
    * */
   public static String sha512Hex(String message)
   {
     String hex = "";
     try
     {
       MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
       // The bytes are encoded exactly as in md5Hex, so the 64-byte digest yields 128 lowercase
       // hex characters. A failure returns "".
       byte[] bytes = sha512.digest(message.getBytes());
       for (int i = 0; i < bytes.length; i++) {
         String tmp = Integer.toHexString(0xFF & bytes[i]);
         if (tmp.length() < 2)
           tmp = "0" + tmp;
         hex = hex + tmp;
       }
     }
     catch (Exception e) {
       e.printStackTrace();
     }
     return hex;
   }
   
   private static byte[] extractPayloadBytes(BasePacket packet){
	   // A packet without extra data yields null bytes.
	   return packet.getExtraData() == null ? null : packet.getExtraData().getBytes();
   }
   
   private static int extractPayloadInt(BasePacket packet){
	   // A packet without extra data yields type 0, matching the 0 that packet branches pass
	   // beside it.
	   return packet.getExtraData() == null ? 0 : packet.getExtraData().getType();
   }

	/**
	 * 解码UTF-8字符串
	 */
	public static String utf8Decode(byte[] bytes) {
		String result = "";
		// Only UnsupportedEncodingException is caught, which UTF-8 never raises, so a null array
		// still throws NullPointerException.
		try {
			result = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return result;
	}
	
	public static String decodeString(byte[] bytes, String charset) {
		String result = "";
		try {
			// An unsupported charset name yields "" instead of an exception. Malformed byte
			// sequences are replaced during decoding rather than reported.
			result = new String(bytes, charset);
		} catch (UnsupportedEncodingException ex) {
		}
		return result;
	}
   
	/**
	解释查询字符串
	*/
	public static Map parseQuery(String queryStr)
	{

		// Splits into pairs on "&" and each pair on "=", with no URL decoding; queryStr must not
		// be null. Example: "a=1&b&c=2=3" maps a to "1", b to "" and c to "". Only a pair that
		// splits into exactly two parts keeps its value. A later duplicate key overwrites an
		// earlier one. An empty query gives one entry with an empty key and an empty value.
		String[] items = queryStr.split("&");

		Map<String, String> qmap = new HashMap<String, String>();
		for (String item : items) {
			String[] kv = item.split("=");
			if (kv != null && kv.length > 0) {
				if (2 == kv.length) {
					qmap.put(kv[0], kv[1]);
				} else {
					qmap.put(kv[0], "");
				}

			}
		}
		return qmap;
	}
	   
	public static boolean isFlagSet(byte b) {
		// Tests bit 4, mask 0x10: 0x13 gives true and 0x0F gives false. A negative byte makes no
		// difference, since widening keeps bit 4 unchanged.
		return (b & 16) != 0;
	}
	
	// 向连接的 handler 投递错误消息 (what = 900001)。
	public static void postMessage(int arg1, int arg2, Object obj){
		// Uses the handler that ServerConnection returns, not the handler field of any dispatcher.
		// what is fixed at 900001, the value onHandlerMessage treats as an error report keyed by
		// arg1. Message.obtain reuses a pooled Message instead of allocating a new one.
		Handler handler = ServerConnection.getInstance().getHandler();
		Message message = Message.obtain(handler);
		message.what = 900001;
		message.arg1 = arg1;
		message.arg2 = arg2;
		message.obj = obj;
		message.sendToTarget();
	}
}
