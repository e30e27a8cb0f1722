/*
 * Runs video push-to-talk for the app's PTT contexts through one shared instance, driving the TCA
 * connection, authentication, chat room and video renderer. start records the active chat and
 * calls connect, and the SDK callbacks move it forward: onConnectionResponse authenticates,
 * onAuthRespons invites a chat (announcer) or accepts one (player), and onInviteChatResponse or
 * onAcceptChatResponse attach the renderer and enter the chat state. Start and stop messages from
 * the PTT channel arrive through the received* methods and keep per-context records in
 * videoPTTChatMap, which a later start as player uses. Errors, disconnects and stops lead to
 * stopVideoPTT, which leaves the room, disconnects, drops records and hides the views.
 */
package com.zalmemex.airptt.video;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.activity.WalkieTalkie;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.tca.controller.ResultError;
import com.zalmemex.tblock.tca.controller.TCAAVChatController;
import com.zalmemex.tblock.tca.controller.TCAController;
import com.zalmemex.tblock.tca.controller.listener.AVChatListener;
import com.zalmemex.tblock.tca.controller.listener.RTCEventListener;
import com.zalmemex.tblock.tca.controller.listener.TCAControllerListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.SurfaceViewRenderer;

/**
 * initialize registers this object with TCAController and TCAAVChatController, so the SDK delivers
 * its connection, authentication, chat and stream events to the overrides below.
 */
public class VideoPTTManager implements AVChatListener, RTCEventListener, TCAControllerListener {
	/**
	 * Progress is disconnected, then connecting (start), then connected (onConnectionResponse),
	 * then onChatAnnouncer or onChatPlayer once the renderer is attached; each stop path sets
	 * disconnected again.
	 */
	public enum CONNECTION_STATE {
		disconnected,
		connecting,
		connected,
		onChatAnnouncer,
		onChatPlayer
	}

	/**
	 * One record per PTT context. It is either this user's own broadcast (isAnnouncer true, room
	 * id empty until the invite succeeds) or a start announced by another sender that this user
	 * may join as a player.
	 */
	public static class VideoPTTChat {
		final VideoPTTManager manager;
		public String ctxId;
		public boolean isAnnouncer;
		public String sendUserId;
		public String sendUserName;
		public String chatRoomId;

		public VideoPTTChat(VideoPTTManager manager, String ctxId,
				boolean isAnnouncer, String sendUserId, String sendUserName,
				String chatRoomId) {
			super();
			this.manager = manager;
			this.ctxId = ctxId;
			this.isAnnouncer = isAnnouncer;
			this.sendUserId = sendUserId;
			this.sendUserName = sendUserName;
			this.chatRoomId = chatRoomId;
		}

		/**
		 * Joins the fields with commas for logging, for example "c1,false,u7,Kim,r42".
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(this.ctxId).append(",");
			sb.append(this.isAnnouncer).append(",");
			sb.append(this.sendUserId).append(",");
			sb.append(this.sendUserName).append(",");
			sb.append(this.chatRoomId);
			return sb.toString();
		}

	}
	
	public static VideoPTTManager instance;
	
	/**
	 * Creates the instance on the first call; the constructor is private, so this is the only way
	 * to get the manager.
	 */
	public static VideoPTTManager getInstance() {
		if(instance == null) {
			instance = new VideoPTTManager();
		}
		return instance;
	}
	
	/**
	 * Assigned by a successful start, which also makes it visible; if it is non-null at stop, the
	 * video views are hidden.
	 */
	View parentVideoView = null;
	private SurfaceViewRenderer videoView = null;

	private Context context = null;
	private String lsmpUrl = null;
	private String serverAddress = "";
	private int    serverPort = 26060;
	private boolean isTLS = false;
	/**
	 * Passed unchanged to inviteChat, acceptChat and leaveChat, so all three use the same chat
	 * type.
	 */
	private int     chatType = 11;

	/**
	 * Maps a PTT context id to its VideoPTTChat, so each context holds at most one record; put
	 * replaces whatever was stored before.
	 */
	private Map videoPTTChatMap = new ConcurrentHashMap();
	/**
	 * The record driving the current connection, or null. The code compares it by identity (==)
	 * with map entries to tell whether a context's record is the active one.
	 */
	private VideoPTTChat startVideoPTTChat = null;
	
	private String  userId = "";
	private String userPwd = "";
	private String userName = "";
	
	/**
	 * Changed only through setConnectionState; each caller then notifies the listener itself.
	 */
	private CONNECTION_STATE connectionState = CONNECTION_STATE.disconnected;
	
	/**
	 * Set only after initialize has configured both controllers. It gates start, and it is all
	 * that isSupportedVideoPTT reports.
	 */
	private boolean isInitialized = false;
	private VideoPTTEventListener videoPTTEventListener = null;
	
	private VideoPTTManager() {
	}

	/**
	 * Used by the SDK callbacks. Passing false keeps a player's received record in the map, so
	 * start can be called again for that context; an announcer's record is removed in either case.
	 */
	private void stopChat() {
		stopVideoPTT(false);	
	}
	
	/**
	 * Called when a player joins while this user is announcing. It sends the room id to that
	 * single user so a late joiner can take part, and does nothing when the PTT player is absent
	 * or not started.
	 */
	private void sendStartToUser(String sendUserId) {
		PTTContext currentPTTContext = PTTContextManager.getInstance().getCurrentPTTContext();
		if(currentPTTContext == null || currentPTTContext.player == null || currentPTTContext.playerIsStarted == false) {
			return;
		}
		Logger.debug(getClass().getSimpleName(), "sendVideoPTTStartToUser" +
				" currentVideoPTTChat=" + this.startVideoPTTChat);
		// Check the startVideoPTTChat
		if(this.startVideoPTTChat != null &&
				this.startVideoPTTChat.isAnnouncer &&
				this.startVideoPTTChat.chatRoomId != null &&
				this.startVideoPTTChat.chatRoomId.length() > 0) {
			currentPTTContext.player.sendVideoPTTStartToUser(currentPTTContext, sendUserId, this.startVideoPTTChat.chatRoomId);
		}
	}

	/**
	 * With pttSessionClosed true, a player's record is also dropped from the map. Without an
	 * active chat, the method only resets the state (and the current context's record if the
	 * session closed).
	 */
	private void stopVideoPTT(boolean pttSessionClosed) {
		Logger.debug(getClass().getSimpleName(), 
				"stop pttSessionClosed=" + pttSessionClosed +
				", connectionState=" + this.connectionState +
				", parentVideoView=" + this.parentVideoView +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		
		if(this.startVideoPTTChat != null) {
			WalkieTalkie.instance.hideProgress();
			
			// This runs before startVideoPTTChat is cleared because sendStopToChannel reads the
			// active record's role and room id.
			sendStopToChannel();
			
			// leaveChat is only called in a chat state with a known room; in connecting or
			// connected, no room has been joined yet.
			if(CONNECTION_STATE.onChatAnnouncer == this.connectionState ||
					CONNECTION_STATE.onChatPlayer == this.connectionState) {
				if(this.startVideoPTTChat.chatRoomId != null &&
						this.startVideoPTTChat.chatRoomId.length() > 0) {
					boolean result = TCAAVChatController.getInstance().leaveChat(this.startVideoPTTChat.chatRoomId, this.chatType, null, 0);
					Logger.debug(getClass().getSimpleName(), "leaveChat result=" + result);
				}
			}
			
			// disconnect is skipped only when nothing is connected; it runs from connecting
			// onward, so a connection attempt still in progress is also closed.
			if(CONNECTION_STATE.disconnected != this.connectionState) {
				TCAController.getInstance().disconnect();
			}
			
			this.setConnectionState(CONNECTION_STATE.disconnected);
			
			if(this.videoPTTEventListener != null) {
				this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
			}
			
			// Announcer records always leave the map, so a new start as announcer is not refused
			// later; a player record stays unless the PTT session closed.
			if(this.startVideoPTTChat.isAnnouncer) {
				this.videoPTTChatMap.remove(this.startVideoPTTChat.ctxId);
			}
			else {
				if(pttSessionClosed) {
					this.videoPTTChatMap.remove(this.startVideoPTTChat.ctxId);
				}
			}
			
			this.startVideoPTTChat = null;
			
			// The renderer is released on each stop that has an active chat; start receives a
			// renderer again from its caller.
			if(this.videoView != null) {
				this.videoView.release();
			}

			if(this.parentVideoView != null) {
				// Posting to the main looper makes the view change run on the UI thread, whichever
				// thread called stopVideoPTT.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						WalkieTalkie.instance.hideVideoViews();	
					}
				});
			}
		}
		else {
			// delete from videoPTTChatMap
			if(pttSessionClosed) {
				// With no active record, the record dropped is the one for the current PTT
				// context, not the one passed to any caller.
				PTTContext pttContext = PTTContextManager.getInstance().getCurrentPTTContext();
				this.videoPTTChatMap.remove(pttContext.ctxId);	
			}
			this.setConnectionState(CONNECTION_STATE.disconnected);
			if(this.videoPTTEventListener != null) {
				this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
			}
		}
	}

	/**
	 * Announces the new room to the whole PTT channel. Only an announcer with a non-empty room id
	 * sends, and only while the PTT player is running; otherwise the call does nothing.
	 */
	private void sendStartToChannel() {
		PTTContext currentPTTContext = PTTContextManager.getInstance().getCurrentPTTContext();
		Logger.debug(getClass().getSimpleName(), "sendVideoPTTStartToChannel currentPTTContext=" + currentPTTContext);
		if(currentPTTContext == null || currentPTTContext.player == null || currentPTTContext.playerIsStarted == false) {
			return;
		}

		Logger.debug(getClass().getSimpleName(), "sendVideoPTTStartToChannel startVideoPTTChat=" + this.startVideoPTTChat);
		// Check the startVideoPTTChat
		if(this.startVideoPTTChat != null &&
				this.startVideoPTTChat.isAnnouncer &&
				this.startVideoPTTChat.chatRoomId != null &&
				this.startVideoPTTChat.chatRoomId.length() > 0) {
			currentPTTContext.player.sendVideoPTTStartToChannel(currentPTTContext, this.startVideoPTTChat.chatRoomId);
		}
	}

	/**
	 * Configures the camera and disables audio before attaching the renderer. The announcer passes
	 * its view as the first view argument, the player as the second, and only the announcer tells
	 * the channel once attaching succeeds.
	 */
	private boolean startVideoView(boolean isAnnouncer) {
		TCAAVChatController.getInstance().setOrientation(1);
		TCAAVChatController.getInstance().setCameraType(1);
		TCAAVChatController.getInstance().setAudioEnable(false);
		
		boolean result = false;
		if(isAnnouncer) {
			result = TCAAVChatController.getInstance().setVideoView("0", this.videoView, null);
			if(result) {
				sendStartToChannel();
			}
		}
		else {
			result = TCAAVChatController.getInstance().setVideoView("0", null,
					this.videoView);
		}
		
		// Statistics are requested only in debug mode; the reports arrive in onStatsUpdated and go
		// to the listener.
		if(result) {
			if(PlayerService.appIsDebugMode) {
				TCAAVChatController.getInstance().getStats(true);
			}
		}
		
		Logger.debug(getClass().getSimpleName(), "startVideoPTTView result=" + result);
		
		return result;
	}
	
	/**
	 * Tells the channel that the broadcast ended, under the same conditions as sendStartToChannel;
	 * a player stopping sends nothing.
	 */
	private void sendStopToChannel() {
		PTTContext currentPTTContext = PTTContextManager.getInstance().getCurrentPTTContext();
		Logger.debug(getClass().getSimpleName(), "sendVideoPTTStopToChannel currentPTTContext=" + currentPTTContext);
		if(currentPTTContext == null || currentPTTContext.player == null || currentPTTContext.playerIsStarted == false) {
			return;
		}
		Logger.debug(getClass().getSimpleName(), "sendVideoPTTStopToChannel currentVideoPTTChat=" + this.startVideoPTTChat);
		// Check the startVideoPTTChat
		if(this.startVideoPTTChat != null &&
				this.startVideoPTTChat.isAnnouncer &&
				this.startVideoPTTChat.chatRoomId != null &&
				this.startVideoPTTChat.chatRoomId.length() > 0) {
			currentPTTContext.player.sendVideoPTTStopToChannel(currentPTTContext, this.startVideoPTTChat.chatRoomId);
		}
	}	
	
	/**
	 * Returns the context's record whether or not it is the active one, or null if none is stored.
	 */
	public VideoPTTChat getActiveVideoPTTChat(PTTContext pttContext) {
		
		return (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
	}
	
	public CONNECTION_STATE getConnectionState() {
		return connectionState;
	}

	/**
	 * Runs its body only once until uninitialize. The fields are stored before the URL check, so
	 * an empty URL returns false with isInitialized still false, and a later call can try again.
	 */
	public boolean initialize(Context context, String lsmpUrl, String userId, String userPwd, String userName) {
		Logger.debug(getClass().getSimpleName(), "initialize isInitialized=" + this.isInitialized);
		if(this.isInitialized == false) {
			this.context = context;
			this.lsmpUrl = lsmpUrl;
			this.userId = userId;
			this.userPwd = userPwd;
			this.userName = userName;

			Logger.debug(getClass().getSimpleName(), "initialize" +
					" userId=" + userId +
					", lsmpUrl=" + lsmpUrl);
			
			if(lsmpUrl == null || lsmpUrl.length() <= 0) {
				return false;
			}
			
			try {
				Uri serverUri = Uri.parse(lsmpUrl);
				if("lsmps".equalsIgnoreCase(serverUri.getScheme())) {
					this.isTLS = true;
				}
				this.serverAddress = serverUri.getHost();
				// A URL without a port keeps the default (26060).
				if(serverUri.getPort() > 0) this.serverPort = serverUri.getPort();

				Logger.debug(getClass().getSimpleName(), "initialize" +
						" isTLS=" + this.isTLS +
						", serverAddress=" + this.serverAddress +
						", serverPort=" + this.serverPort);
			
				TCAController.getInstance().initialize(context, this, this.serverAddress, this.serverPort, this.isTLS, "YOUR_TCA_APP_KEY");
				TCAController.getInstance().setUserPwdEncrypt(true);
				TCAController.getInstance().setLogLevel(Logger.getLoggerLevel());
				TCAAVChatController.getInstance().setAVChatListener(this);
				TCAAVChatController.getInstance().setRtcEventListener(this);
				// Set only after all controller setup succeeded; an exception skips it, and the
				// method returns false.
				this.isInitialized = true;
				return true;
			} catch (Exception e) {
				Logger.error(getClass().getSimpleName(), "initialize Exception", e);
			}
		}
		return false;
	}
	
	public boolean isSupportedVideoPTT() {
		return isInitialized;
	}
	
	/**
	 * Completes the player path that onAuthRespons started with acceptChat. An error stops the
	 * chat, and a response for another room is ignored.
	 */
	@Override
	public void onAcceptChatResponse(ResultError resultError, String chatRoomID,
			byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onAcceptChatResponse" +
				" error=" + resultError +
				", chatRoomId=" + chatRoomID +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		
		if(resultError != null) {
			this.stopChat();
			return;
		}
		if(this.startVideoPTTChat == null || this.startVideoPTTChat.chatRoomId.equals(chatRoomID) == false) {
			return;
		}

		// On success the state becomes onChatPlayer; if attaching the renderer fails, the
		// connection is torn down through stopChat.
		boolean result = startVideoView(this.startVideoPTTChat.isAnnouncer);
		if(result) {
			this.setConnectionState(CONNECTION_STATE.onChatPlayer);
			if(this.videoPTTEventListener != null) {
				this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
			}
		}
		else {
			this.stopChat();
		}
	}

	/*
	 * callback method of the authenticate 
	 * refer to TCAController.auth API for authenticating the user. 
	 */
	@Override
	public void onAuthRespons(ResultError resultError, String userPrivateId,
			String eventBrokerUrl, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onAuthRespons" +
				" error=" + resultError +
				", startVideoPTTChat=" + this.startVideoPTTChat);

		if(resultError != null) {
			this.stopChat();
			return;
		}
		
		// The announcer asks the server for a new room and learns its id in onInviteChatResponse.
		// A player accepts the room id received from the channel, and the result comes to
		// onAcceptChatResponse.
		if(this.startVideoPTTChat != null) {
			if(this.startVideoPTTChat.isAnnouncer) {
				boolean result = TCAAVChatController.getInstance().inviteChat(this.chatType, "", null, 0);
				Logger.debug(getClass().getSimpleName(), "inviteChat result=" + result);
			}
			else {
				boolean result = TCAAVChatController.getInstance().acceptChat(this.startVideoPTTChat.chatRoomId, chatType, null, 0);
				Logger.debug(getClass().getSimpleName(), "acceptChat result=" + result);
			}
		}
	}

	/**
	 * Left empty; this flow reacts to authentication in onAuthRespons.
	 */
	@Override
	public void onAuthResponse(ResultError resultError, String userId, String authKey,
			String sessionId, String userName, String nickName, String profileImageUrl,
			String statusMessage, String phoneNumber, String email, String serverTime,
			String expireTime, String authErrorCode, String authInfo, byte[] buffer, int bufferlen) {
		
	}

	@Override
	public void onCancelInvitingChatResponse(ResultError resultError,
			String chatRoomID, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onCancelInvitingChatResponse" +
				" error=" + resultError);

	}

	@Override
	public void onChatInviteAccepted(String chatRoomID, String userId,
			String userPrivateID, String invitedTime, String acceptedTime,
			byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatInviteAccepted chatRoomId=" + chatRoomID);

	}

	@Override
	public void onChatInviteCancelled(String chatRoomID, String userId,
			String userPrivateID, String reason, String cancelledTime, int chatType,
			byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatInviteCancelled" +
				" chatRoomId=" + chatRoomID +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		// Any role stops when an invite for the active room is cancelled.
		if(this.startVideoPTTChat != null && this.startVideoPTTChat.chatRoomId.equals(chatRoomID)) {
			this.stopChat();
		}
	}

	@Override
	public void onChatInviteRejected(String chatRoomID, String userId,
			String userPrivateID, String invitedTime, String acceptedTime,
			int reason, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatInviteRejected" +
				" chatRoomId=" + chatRoomID +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		if(this.startVideoPTTChat != null) {
			this.startVideoPTTChat.chatRoomId.equals(chatRoomID);
		}

	}

	@Override
	public void onChatInvited(String chatRoomID, int chatType, String inviterId, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatInvited" +
				" chatRoomId=" + chatRoomID +
				", startVideoPTTChat=" + this.startVideoPTTChat);

	}

	@Override
	public void onChatLeaved(String chatRoomID, String userId, String userPrivateID,
			String reason, String leavedTime, int leaveReason, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatLeaved" +
				" chatRoomId=" + chatRoomID +
				", userId=" + userId +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		// A player stops only when the user who leaves is the announcer it is watching in its
		// room; other members leaving do not matter.
		if(this.startVideoPTTChat != null && 
				this.startVideoPTTChat.isAnnouncer == false &&
				this.startVideoPTTChat.chatRoomId.equals(chatRoomID) &&
				this.startVideoPTTChat.sendUserId.equals(userId)) {
			this.stopChat();
		}

	}

	@Override
	public void onChatRemoved(String chatRoomID, byte[] buffer,
			int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onChatRemoved" +
				" chatRoomId=" + chatRoomID +
				", userId=" + this.userId +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		// A player stops when its room is removed; an announcer's session is not affected here.
		if(this.startVideoPTTChat != null && 
				this.startVideoPTTChat.isAnnouncer == false &&
				this.startVideoPTTChat.chatRoomId.equals(chatRoomID)) {
			this.stopChat();
		}

	}

	@Override
	public void onConnectionClosed(ResultError resultError) {
		Logger.debug(getClass().getSimpleName(), "onConnectionClosed" +
				" error=" + resultError);
		// Any loss of the connection ends the chat; with no active chat, this only resets the
		// state to disconnected.
		this.stopChat();

	}

	@Override
	public void onConnectionResponse(ResultError resultError, String xmlDocument,
			String serverCapability, String authorizationUrl, byte[] buffer,
			int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onConnectionResponse" +
				" error=" + resultError);

		if(resultError != null) {
			this.stopChat();
			return;
		}
		
		// A connection without an active chat, for example one that completes after a stop, is
		// torn down at once.
		if(this.startVideoPTTChat != null) {
			this.setConnectionState(CONNECTION_STATE.connected);
			if(this.videoPTTEventListener != null) {
				this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
			}

			// Authenticates with the userId and userPwd given to initialize, while connect in
			// start used the credentials from the app's string resources.
			boolean result = TCAController.getInstance().auth(this.userId, this.userPwd, null, 0);
			Logger.debug(getClass().getSimpleName(), "auth result=" + result);
		}
		else {
			this.stopChat();
		}
	}

	@Override
	public void onDisconnected(int reason, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onDisconnected reason=" + reason);
		this.stopChat();

	}

	@Override
	public void onError(ResultError resultError) {
		Logger.debug(getClass().getSimpleName(), "onError error=" + resultError);
		this.stopChat();
	}

	@Override
	public void onInviteChatResponse(ResultError resultError, String chatRoomID,
			int chatType, byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onInviteChatResponse" +
				" error=" + resultError +
				", chatRoomId=" + chatRoomID +
				", startVideoPTTChat=" + this.startVideoPTTChat);

		if(resultError != null) {
			this.stopChat();
			return;
		}
		
		// Only the announcer acts here: the server assigns the room id, and it is stored on the
		// active record before startVideoView announces it to the channel.
		if(this.startVideoPTTChat != null) {
			if(this.startVideoPTTChat.isAnnouncer) {
				this.startVideoPTTChat.chatRoomId = chatRoomID;
				boolean result = startVideoView(this.startVideoPTTChat.isAnnouncer);
				if(result) {
					this.setConnectionState(CONNECTION_STATE.onChatAnnouncer);
					if(this.videoPTTEventListener != null) {
						this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
					}
				}
				else {
					this.stopChat();
				}
			}
		}
		else {
			// A response with no active chat stops the connection.
			this.stopChat();
		}
	}

	@Override
	public void onKeepAliveReceived(byte[] buffer, int bufferlen) {

	}

	@Override
	public void onLeaveChatResponse(ResultError resultError, String chatRoomID,
			byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onLeaveChatResponse" +
				" error=" + resultError +
				", chatRoomId=" + chatRoomID);

	}

	@Override
	public void onLocalStreamAdded(String mediaSessionId, String connectionId) {
		Logger.debug(getClass().getSimpleName(), "onLocalStreamAdded" +
				" startVideoPTTChat=" + this.startVideoPTTChat);
	}

	@Override
	public void onLocalStreamConnected(String mediaSessionId, String connectionId) {
		Logger.debug(getClass().getSimpleName(), "onLocalStreamConnected" +
				" startVideoPTTChat=" + this.startVideoPTTChat);

		// Hides the progress indicator that start showed, once the stream from this device is
		// connected.
		WalkieTalkie.instance.hideProgress();
	}

	@Override
	public void onRejectChatResponse(ResultError resultError, String chatRoomID,
			byte[] buffer, int bufferlen) {
		Logger.debug(getClass().getSimpleName(), "onRejectChatResponse" +
				" error=" + resultError +
				", chatRoomId=" + chatRoomID);

	}

	@Override
	public void onRemoteStreamAdded(String mediaSessionId, String connectionId) {
		Logger.debug(getClass().getSimpleName(), "onRemoteStreamAdded" +
				" startVideoPTTChat=" + this.startVideoPTTChat);

	}

	@Override
	public void onRemoteStreamConnected(String mediaSessionId, String connectionId) {
		Logger.debug(getClass().getSimpleName(), "onRemoteStreamConnected" +
				" startVideoPTTChat=" + this.startVideoPTTChat);
	}

	@Override
	public void onRingResponse(ResultError resultError, String chatRoomID, byte[] buffer,
			int bufferlen) {
		
	}

	@Override
	public void onRinged(String chatId, String userId, String additionalInfo1, String additionalInfo2,
			String additionalInfo3, byte[] buffer, int bufferlen) {
		
	}

	@Override
	public void onSetPushTokenResponse(ResultError resultError, byte[] buffer, int bufferlen) {
		
	}

	/**
	 * Only passes the report on; reports exist only when startVideoView requested statistics in
	 * debug mode.
	 */
	@Override
	public void onStatsUpdated(String statsReport) {
		if(this.videoPTTEventListener != null) {
			this.videoPTTEventListener.onStatsUpdatedData(statsReport);
		}
	}

	/**
	 * Acts only when the context's record is the active one and this user is already announcing in
	 * a room. Players joining in other states get nothing.
	 */
	public void receivedJoinedPlayer(PTTContext pttContext,
			String sendUserId, String sendUserName) {
		Logger.debug(getClass().getSimpleName(), "receivedJoinedPlayer" +
				" pttContext=" + pttContext +
				", userId=" + sendUserId +
				", userName=" + sendUserName +
				", connectionState=" + this.connectionState);

		// Get videoPTTChat
		VideoPTTChat videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
		Logger.debug(getClass().getSimpleName(), "receivedJoinedPlayer" +
				" videoPTTChat=" + videoPTTChat +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		if(videoPTTChat == null || videoPTTChat != this.startVideoPTTChat) {
			return;
		}

		if(videoPTTChat.isAnnouncer && CONNECTION_STATE.onChatAnnouncer == this.connectionState) {
			sendStartToUser(sendUserId);
		}
	}

	public void receivedLeavedPlayer(PTTContext pttContext,
			String sendUserId, String sendUserName) {
		Logger.debug(getClass().getSimpleName(), "receivedLeavedPlayer" +
				" pttContext=" + pttContext +
				", userId=" + sendUserId +
				", userName=" + sendUserName +
				", connectionState=" + this.connectionState);

		// Get videoPTTChat
		VideoPTTChat videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
		Logger.debug(getClass().getSimpleName(), "receivedLeavedPlayer" +
				" videoPTTChat=" + videoPTTChat +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		if(videoPTTChat == null || videoPTTChat != this.startVideoPTTChat) {
			return;
		}
		
		// A player stops, and drops its record, only when the user who left the PTT session is the
		// one whose video it watches.
		if(videoPTTChat.isAnnouncer == false && videoPTTChat.sendUserId.equals(sendUserId)) {
			this.stopVideoPTT(true);
		}

	}

	/**
	 * Records that another user started broadcasting in this context, so start can join that room
	 * as a player later.
	 */
	public void receivedVideoPTTStart(PTTContext pttContext, String sendUserId,
			String sendUserName, String chatRoomId) {
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStart" +
				" pttContext=" + pttContext +
				", sendUserId=" + sendUserId +
				", sendUserName=" + sendUserName +
				", chatRoomId=" + chatRoomId);
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStart" +
				" connectionState=" + this.connectionState +
				", videoPTTChatMap=" + this.videoPTTChatMap);
		
		// Get videoPTTChat
		VideoPTTChat videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStart" +
				" videoPTTChat=" + videoPTTChat +
				", startVideoPTTChat=" + this.startVideoPTTChat);
		if(videoPTTChat != null) {
			// Videoptt already started
			if(videoPTTChat == this.startVideoPTTChat) {
				// A start from someone else ends this user's own broadcast; stopChat removes the
				// announcer record, and then the sender's record replaces it.
				if(videoPTTChat.isAnnouncer) {
					this.stopChat();
					
					this.videoPTTChatMap.put(pttContext.ctxId, new VideoPTTChat(this, pttContext.ctxId, false, sendUserId, sendUserName, chatRoomId));					
				}
				else {
					// The active player record is updated in place so that startVideoPTTChat and
					// the map entry stay the same object.
					videoPTTChat.isAnnouncer = false;
					videoPTTChat.sendUserId = sendUserId;
					videoPTTChat.sendUserName = sendUserName;
					videoPTTChat.chatRoomId = chatRoomId;
				}
			}
			else {
				// An inactive record, from either role, is replaced by the new sender's record.
				this.videoPTTChatMap.put(pttContext.ctxId, new VideoPTTChat(this, pttContext.ctxId, false, sendUserId, sendUserName, chatRoomId));
			}
		}
		else {
			this.videoPTTChatMap.put(pttContext.ctxId, new VideoPTTChat(this, pttContext.ctxId, false, sendUserId, sendUserName, chatRoomId));
		}
	}

	public void receivedVideoPTTStop(PTTContext pttContext, String sendUserId,
			String sendUserName, String chatRoomId) {
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStop" +
				" pttContext=" + pttContext +
				", sendUserId=" + sendUserId +
				", sendUserName=" + sendUserName +
				", chatRoomId=" + chatRoomId);
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStop connectionState=" + this.connectionState + ", videoPTTChatMap=" + this.videoPTTChatMap);
		
		// Get videoPTTChat
		VideoPTTChat videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
		Logger.debug(getClass().getSimpleName(), "receivedVideoPTTStop videoPTTChat=" + videoPTTChat + ", startVideoPTTChat=" + this.startVideoPTTChat);
		// A stop for an inactive record removes it whatever its room id. The active record ends
		// only for a player whose room matches, so a stop aimed at another room leaves a running
		// session alone.
		if(videoPTTChat != null) {
			if(videoPTTChat == this.startVideoPTTChat) {
				if(videoPTTChat.isAnnouncer == false && 
						videoPTTChat.chatRoomId.equals(chatRoomId)) {
					this.stopVideoPTT(true);
				}	
			}
			else {
				this.videoPTTChatMap.remove(videoPTTChat.ctxId);
			}
		}
	}

	/**
	 * Does not notify the listener; callers that want listeners informed call
	 * onConnectionStateChagned after it.
	 */
	public void setConnectionState(CONNECTION_STATE connectionState) {
		this.connectionState = connectionState;
	}

	public void setVideoPTTEventListener(VideoPTTEventListener videoPTTEventListener) {
		this.videoPTTEventListener = videoPTTEventListener;
	}

	/**
	 * Returns false without side effects if the platform, the PTT session or initialization is not
	 * ready, or if the needed record check fails. Otherwise it begins an asynchronous connect, and
	 * the callbacks carry the session forward.
	 */
	public boolean start(PTTContext pttContext, boolean isAnnouncer, View parentVideoView, SurfaceViewRenderer videoView) {
		boolean result = false;
		Logger.debug(getClass().getSimpleName(), "start isAnnouncer=" + isAnnouncer + ", parentVideoView=" + parentVideoView + ", videoView=" + videoView);
		Logger.debug(getClass().getSimpleName(), "start pttContext.playerIsStarted=" + pttContext.playerIsStarted + ", isInitialized=" + this.isInitialized + ", videoPTTChatMap=" + this.videoPTTChatMap + ", SDK=" + android.os.Build.VERSION.SDK_INT);
	
		// Android versions before KitKat are refused.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			Logger.warn(getClass().getSimpleName(), "start.. Unsupported Android SDk version. Minimal SDK version " + android.os.Build.VERSION_CODES.KITKAT + ".");
			return result;
		}

		if(pttContext.playerIsStarted == false) {
			Logger.warn(getClass().getSimpleName(), "start.. ptt session not connected.");
			return result;
		}

		if(this.isInitialized == false) {
			Logger.warn(getClass().getSimpleName(), "start.. not initialized or not supported video ptt.");
			return result;
		}
		
		
		Logger.debug(getClass().getSimpleName(), "start videoPTTChatMap=" + videoPTTChatMap);
		// Create videoPTTChat
		VideoPTTChat videoPTTChat = null;
		// A player needs the record stored by receivedVideoPTTStart, which supplies the room id to
		// accept.
		VideoPTTChat receivedVideoPTTChat = null;
		if(isAnnouncer) {
			// check videoPTTChat
			videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
			// Any stored record refuses an announcer start, including another user's received
			// start; stop or receivedVideoPTTStop must remove it first.
			if(videoPTTChat != null) {
				Logger.warn(getClass().getSimpleName(), "start.. already video ptt.");
				return result;
			}
	
			// The room id starts empty and is filled in by onInviteChatResponse.
			videoPTTChat = new VideoPTTChat(this, pttContext.ctxId, true, this.userId, this.userName, "");
		}
		else {
			// Get received videoPTTChat from the map
			receivedVideoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
			if(receivedVideoPTTChat == null) {
				Logger.warn(getClass().getSimpleName(), "start.. not found received chat room id.");
				return result;
			}
		}
		
		// The result only says whether the request went out; success or failure of the connection
		// arrives in onConnectionResponse.
		result = TCAController.getInstance().connect(this.context.getString(R.string.username), this.context.getString(R.string.userpasswd), "", "", null, 0);
		Logger.debug(getClass().getSimpleName(), "connect result=" + result);

		// The new announcer record enters the map only after connect was accepted, so a failed
		// call leaves no record to block the next start.
		if(result) {
			if(videoPTTChat != null) {
				this.videoPTTChatMap.put(pttContext.ctxId, videoPTTChat);
				this.startVideoPTTChat = videoPTTChat;
			}
			else {
				this.startVideoPTTChat = receivedVideoPTTChat;
			}
			Logger.debug(getClass().getSimpleName(), "connect startVideoPTTChat=" + this.startVideoPTTChat);
			
			this.parentVideoView = parentVideoView;
			this.videoView = videoView;

			this.videoView.setMirror(false);
			this.parentVideoView.setVisibility(View.VISIBLE);
			this.parentVideoView.setClickable(true);

			this.videoView.setZOrderMediaOverlay(true);
			this.setConnectionState(CONNECTION_STATE.connecting);
			if(this.videoPTTEventListener != null) {
				this.videoPTTEventListener.onConnectionStateChagned(this.connectionState);
			}
			
		}	
		
		// The progress indicator shown here is hidden by onLocalStreamConnected or by
		// stopVideoPTT.
		if(result) WalkieTalkie.instance.showProgress();

		return result;
	}

	/**
	 * If the context's record is active, this closes the session with pttSessionClosed true, so
	 * the record is dropped in either role; an inactive record is simply removed.
	 */
	public void stop(PTTContext pttContext) {
		// Get videoPTTChat
		VideoPTTChat videoPTTChat = (VideoPTTChat)this.videoPTTChatMap.get(pttContext.ctxId);
		Logger.debug(getClass().getSimpleName(), "stop videoPTTChat=" + videoPTTChat + ", startVideoPTTChat=" + this.startVideoPTTChat);
		if(videoPTTChat != null) {
			if(videoPTTChat == this.startVideoPTTChat) {
				this.stopVideoPTT(true);
			}
			else {
				this.videoPTTChatMap.remove(videoPTTChat.ctxId);
			}
		}
	}
	
	public void swtichCamera() {
		TCAAVChatController.getInstance().switchCamera();
	}
	
	/**
	 * isInitialized is cleared only if the controller's uninitialize returns without an exception,
	 * and after that initialize can run its setup again.
	 */
	public boolean uninitialize() {
		boolean result = false;
		Logger.debug(getClass().getSimpleName(), "uninitialize isInitialized=" + this.isInitialized);
		
		if(this.isInitialized) {
			try {
				TCAController.getInstance().uninitialize();
				result = true;
				this.isInitialized = false;
			} catch (Exception e) {
				Logger.error(getClass().getSimpleName(), "uninitialize Exception", e);
			}
		}
		return result;
	}
}
