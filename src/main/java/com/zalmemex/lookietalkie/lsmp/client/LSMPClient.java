/*
 * Turns typed client calls into request packets and hands them to one shared server connection for
 * asynchronous sending. Each send method builds a packet object, stamps it with the session id
 * from ServerConnection.getInstance(), maps integer codes onto the strings the packet carries,
 * optionally attaches a raw byte payload, and returns whatever sendPacketAsync reports. initialize
 * must run first: it builds the dispatcher's Handler, keeps the Android context, and pushes server
 * address, security flag and timeouts into the connection; until then the session field is null
 * and any send through it throws NullPointerException. connect opens the connection with the app
 * credentials, auth logs a user in, and disconnect sends a packet and then tears down on a
 * separate thread. File upload, download and deletion skip packets here and go to separate
 * singleton helpers instead.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.zalmemex.lookietalkie.lsmp.client.old.ServerConnection;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckChatMessageReceivedResponse;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AckNotificationMessageResponse;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AcceptChatRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactGroupRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AddContactRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthOnlyRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.AuthRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.BasePacket;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.C2SSendCustomMessageResponse;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CancelInvitingChatRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ConnectRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.CustomStringDataRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactGroupRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DeleteContactRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.DisconnectRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.EnterChatRoomRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.ExpireAuthKeyRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatMemberListRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetChatRoomListRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactGroupListRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetContactListRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.GetUserProfileRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteAddChatResponse;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.InviteChatRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.LeaveChatRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.MessageReadCompleteRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.PacketData;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RejectChatRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.RingRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SearchUserRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendChatMessageRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendCustomMessageRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SendNotificationMessageRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.SetPushTokenRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactGroupNameRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateContactRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdatePresenceRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UpdateUserProfileRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.packet.UserPropertiesRequest;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;
import com.zalmemex.lookietalkie.lsmp.client.old.util.DeviceUtil;

import java.nio.ByteBuffer;

/**
 * Process-wide facade reached through getInstance; every public send method returns a boolean that
 * only reflects the hand-off to the connection, never the server's answer.
 */
public class LSMPClient {

	public static String Version = "2.0.4";

	/**
	 * Protocol version string copied into every ConnectRequest built by connect.
	 */
	public static String Protocol_Version = "2.26";

	/**
	 * Created lazily by the first getInstance call and reused after that.
	 */
	private static LSMPClient instance = null;

	/**
	 * Replaced on each initialize call; its only use here is building the Handler that the
	 * connection delivers incoming messages to.
	 */
	private ClientMessageDispatcher dispatcher;

	/**
	 * Every packet goes through this field, which initialize sets from
	 * ServerConnection.getInstance(); the send methods read the session id from that singleton
	 * directly rather than through this field.
	 */
	ServerConnection session;

	/**
	 * Handler built by the dispatcher around the client event callback and given to the
	 * connection, so responses reach the application through it.
	 */
	private Handler messageHandler;

	/**
	 * Configuration passed to initialize; it supplies the context, server address and port, the
	 * socket security flag and the client event callback.
	 */
	private InitializationObject initializationObject;

	/**
	 * Holds the appId passed to the most recent connect; getConnectionId returns null before any
	 * connect.
	 */
	private String connectionId;

	/**
	 * Set by auth and authOnly before their packets are sent, so it holds the last attempted login
	 * even if the server rejects it.
	 */
	private String userId;

	/**
	 * Taken from the initialization object; connect passes it to DeviceUtil.getDeviceInfo, so
	 * connect before initialize passes null there.
	 */
	private Context context = null;

	// default timeout ..
	private int socketConnectionTimeout = 3000; // 3 second
	/**
	 * Both timeouts reach the connection only through session.configure in initialize; changing
	 * them with the setters afterwards has no effect until initialize runs again.
	 */
	private int socketSoTimeout = 60000; // 1 minutes

	/**
	 * Flag handed to signWithSession in auth and authOnly; it stays false unless
	 * setUserPwdEncrypt(true) is called, and it must be set before auth to take effect.
	 */
	private boolean userPwdEncrypt=false;
	
	/**
	 * Copies payloadSize bytes starting at payloadOffset into a fresh array and attaches it as
	 * PacketData of type 99. For example, a 10-byte payload with offset 2 and size 4 yields a
	 * 4-byte array holding bytes 2 through 5, with length 4. A null payload leaves the packet
	 * without extra data, which is why calls such as (null, 0, 0) add nothing. An offset plus size
	 * past the end of the array makes ByteBuffer.put throw IndexOutOfBoundsException, and a
	 * negative size makes allocate throw IllegalArgumentException.
	 */
	private void attachPayload(BasePacket basePacket, byte[] payload,
			int payloadOffset, int payloadSize) {

		if (payload != null) {

			ByteBuffer buffer = ByteBuffer.allocate(payloadSize);

			buffer.put(payload, payloadOffset, payloadSize);

			PacketData packetData = new PacketData();

			packetData.setType((byte) 99);

			// allocate(payloadSize) gives a backing array of exactly payloadSize bytes, so the
			// recorded length always equals the size requested.
			packetData.setLength(buffer.array().length); // 실제 전송할 데이터의 길이
			packetData.setBytes(buffer.array());

			basePacket.setExtraData(packetData);
		}
	}

	/**
	 * Only connection states 2 and 3 count as active; any other state, including before connect,
	 * makes disconnect return false without sending. It dereferences session, so it needs
	 * initialize to have run.
	 */
	private boolean isSessionActive() {
		return ((2 == session.getConnectionState()) // 소켓 접속만 된상태
				|| (3 == session.getConnectionState()) // 1:1 완료
		);
	}

	/**
	 * Returns the same instance on every call after the first, so all callers share the session,
	 * user id and configuration fields.
	 */
	public static LSMPClient getInstance() {

		if (instance == null) {
			instance = new LSMPClient();
		}

		return instance;
	}

	/**
	 * 하기의 send method 들에서 payload 정보는 선택사항이다.
	 * 응답 패킷에 그대로 실어서 보낼 내용이 있으면 payload에 넣어서 요청 패킷을 전송해야한다. 
	 */
	
	public boolean abortDownloading(String key) {
		
		// Cancels through the FileDownloader singleton and returns true whether or not a download
		// was running.
		FileDownloader.getInstance().cancelDownload();
		
		return true;
	}

	public boolean abortUploading(String key) {
		
		// Cancels through the FileUploader singleton and returns true whether or not an upload was
		// running.
		FileUploader.getInstance().cancelUpload();
		
		return true;
	}

	/**
	 * Template followed by most send methods: build the packet, convert the integer chatType
	 * through ClientMessageDispatcher.chatTypeName, set the session id and fields, attach the
	 * optional payload, then return sendPacketAsync's result.
	 */
	public boolean acceptChat(String chatId, int chatType, byte[] payload, int payloadOffset, int payloadSize) {

		AcceptChatRequest basePacket = new AcceptChatRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Acknowledges receipt of one chat message, identified by its room id and message id.
	 */
	public boolean ackChatMessageReceived(String roomId, String messageId, byte[] payload, int payloadOffset, int payloadSize) {

		AckChatMessageReceivedResponse basePacket = new AckChatMessageReceivedResponse();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setRoomId(roomId);
		basePacket.setMessageId(messageId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	public boolean ackNotificationMessage(String messageId, byte[] payload, int payloadOffset, int payloadSize) {

		// messageId -> 해당하는 메시지의 id (노티메시지)

		AckNotificationMessageResponse basePacket = new AckNotificationMessageResponse();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setMessageId(messageId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	public boolean addContact(String userId, String alias, String groupId, byte[] payload, int payloadOffset,
			int payloadSize) {

		AddContactRequest basePacket = new AddContactRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setAlias(alias);
		basePacket.setGroupId(groupId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	public boolean addContactGroup(String groupName, byte[] payload, int payloadOffset, int payloadSize) {

		AddContactGroupRequest basePacket = new AddContactGroupRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setGroupName(groupName);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Stores userId first, then replaces the password with what signWithSession returns for the
	 * current userPwdEncrypt flag. Only userId, the transformed password and clientSystem go into
	 * the AuthRequest, besides the session id and payload.
	 */
	public boolean auth(String userId, String userPwd, String eventServerUrl, String eventServerProtocol,
			String adsGroup, String adsChannel, String clientSystem, String clientLanguage, byte[] payload,
			int payloadOffset, int payloadSize) {

		this.userId = userId;

		// The value sent depends on the session, so this needs an initialized session, and the
		// encryption flag is read at this moment rather than when it was set.
		userPwd = session.signWithSession(userPwd, this.userPwdEncrypt);
		
		AuthRequest basePacket = new AuthRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setUserPwd(userPwd);
		basePacket.setClientSystem(clientSystem);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Same login flow as auth, but the AuthOnlyRequest carries no client system field.
	 */
	public boolean authOnly(String userId, String userPwd, byte[] payload, int payloadOffset, int payloadSize) {

		this.userId = userId;

		userPwd = session.signWithSession(userPwd, this.userPwdEncrypt);
		
		AuthOnlyRequest basePacket = new AuthOnlyRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setUserPwd(userPwd);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Withdraws a pending chat invitation; chatType is converted to its name exactly as in
	 * acceptChat.
	 */
	public boolean cancelInvitingChat(String chatId, int chatType, byte[] payload, int payloadOffset, int payloadSize) {

		CancelInvitingChatRequest basePacket = new CancelInvitingChatRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Returns the appId from the most recent connect, or null if connect has not been called.
	 */
	protected String getConnectionId()
	{
		return connectionId;
	}
	
	/**
	 * Unlike the other requests, this packet carries no session id, and it goes to session.connect
	 * instead of sendPacketAsync. The method returns true unconditionally, so its result says
	 * nothing about whether the connection succeeded.
	 */
	public boolean connect(String deviceId, String deviceUserId, String appId, String appSecretId, String tenantId,
			byte[] payload, int payloadOffset, int payloadSize) {

		// Recorded before the packet is built, so getConnectionId reports this appId even if the
		// connection later fails.
		this.connectionId =  appId;
		
		ConnectRequest basePacket = new ConnectRequest();

		basePacket.setDeviceId(deviceId);
		basePacket.setDeviceUserId(deviceUserId);
		// Builds the OS string from the platform release; a release of "13" is sent as
		// "android_13".
		basePacket.setOsVersion("android_" + Build.VERSION.RELEASE);
		basePacket.setAppId(appId);
		basePacket.setAppSecretId(appSecretId);
		basePacket.setProtocolVersion(Protocol_Version);
		basePacket.setDeviceInfo(DeviceUtil.getDeviceInfo(context));

		// A null or empty tenantId leaves the tenant unset, so both are treated the same way.
		if (tenantId != null && !tenantId.equals("")) {
			basePacket.setTenantId(tenantId);
		}

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		session.connect(basePacket);

		return true;
	}

	/**
	 * Removes a contact group by its id.
	 */
	public boolean delContactGroup(String groupId, byte[] payload, int payloadOffset, int payloadSize) {

		DeleteContactGroupRequest basePacket = new DeleteContactGroupRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setGroupId(groupId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Removes one contact, identified by its user id.
	 */
	public boolean deleteContact(String userId, byte[] payload, int payloadOffset, int payloadSize) {

		DeleteContactRequest basePacket = new DeleteContactRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * file delete  
	 */
	public boolean deleteFile(int fileCategoryId,
			String fileTransferId, String additionalInfo1,
			String additionalInfo2,
			String additionalInfo3) {
		
		// Deletion runs in a FileDeleteTask on a newly started thread, with "" passed as the
		// second argument. The method returns true at once, before any deletion happens, so the
		// caller learns nothing about the outcome here.
		final FileDeleter fileDeleter = FileDeleter.getInstance();
		
		if(DebugLogger.isDebugEnabled()) DebugLogger.debug(fileDeleter.getClass().getSimpleName(), "asyncStartDeleteFile");
		final Thread deleteThread = new Thread(new FileDeleteTask(fileDeleter, fileCategoryId, "", 
				fileTransferId, additionalInfo1, additionalInfo2, additionalInfo3));
		deleteThread.start();
		return true; 
	}
	

	/**
	 * Shared hand-off that setPushToken uses; it has the same effect as the direct sendPacketAsync
	 * calls elsewhere.
	 */
	protected boolean send(BasePacket packet) {		 
		return session.sendPacketAsync(packet);
	}

	/**
	 * Sends a DisconnectRequest and then starts a DisconnectTask thread whether or not the send
	 * succeeded. The returned value is only the send result; the teardown's own outcome is not
	 * reported.
	 */
	public boolean disconnect(byte[] payload, int payloadOffset, int payloadSize) {

		if (!isSessionActive())
			return false;

		DisconnectRequest basePacket = new DisconnectRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		// 접속 종료 패킷 전송 후 별도 스레드에서 종료 처리
		final boolean result = session.sendPacketAsync(basePacket);
		
		// Started only after sendPacketAsync has been called, so the request reaches the
		// connection before teardown begins.
		final Thread disconnectThread = new Thread(new DisconnectTask(this));
		disconnectThread.start();
		 
		return result;
	}

	/**
	 * Starts the transfer through the FileDownloader singleton with "" as the second argument and
	 * returns true without waiting for the download.
	 */
	public boolean downloadFile(int fileCategoryId,
			String filePath,
			String fileTransferId,
			String additionalInfo1,
			String additionalInfo2,
			String additionalInfo3) {
		
		FileDownloader fileDownloader = FileDownloader.getInstance();
		
		fileDownloader.startDownload(fileCategoryId, "", 
				filePath, fileTransferId, additionalInfo1, additionalInfo2, additionalInfo3);
		
		return true;
		
	}

	/**
	 * Sends both chatId and onChatId.
	 */
	public boolean enterChatRoom(String chatId, String onChatId, byte[] payload, int payloadOffset, int payloadSize) {

		EnterChatRoomRequest basePacket = new EnterChatRoomRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setOnChatId(onChatId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	protected String getFileServerUrl() {
		// Reads "uploadFileServerUrl" from the session settings, with an empty string as the
		// fallback argument; it needs an initialized session.
		return session.getSettings().getString("uploadFileServerUrl", "");
	}

	protected InitializationObject getInitializationObject() {
		return initializationObject;
	}

	protected Handler getMessageHandler() {
		return messageHandler;
	}

	/**
	 * Asks the server to expire the auth key for the current session id.
	 */
	public boolean expireAuthKey(byte[] payload, int payloadOffset, int payloadSize) {

		ExpireAuthKeyRequest basePacket = new ExpireAuthKeyRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Requests the member list of a chat; chatType is converted by chatTypeName.
	 */
	public boolean getChatMemberList(String chatId, int chatType, byte[] payload, int payloadOffset, int payloadSize) {
		GetChatMemberListRequest basePacket = new GetChatMemberListRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Requests the chat room list for the current session.
	 */
	public boolean getChatRoomList(byte[] payload, int payloadOffset, int payloadSize) {

		GetChatRoomListRequest basePacket = new GetChatRoomListRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Requests the contact group list for the current session.
	 */
	public boolean getContactGroupList(byte[] payload, int payloadOffset, int payloadSize) {

		GetContactGroupListRequest basePacket = new GetContactGroupListRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Requests the contact list for the current session.
	 */
	public boolean getContactList(byte[] payload, int payloadOffset, int payloadSize) {

		GetContactListRequest basePacket = new GetContactListRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * The only session read that checks for null, so it returns null before initialize instead of
	 * throwing.
	 */
	public String getSessionId() {

		if (session != null) {
			return session.getSessionId();
		}

		return null;
	}

	public int getSocketConnectionTimeout() {
		return this.socketConnectionTimeout;
	}

	public int getSocketSoTimeout() {
		return this.socketSoTimeout;
	}

	protected String getUserId() {
		return userId;
	}

	/**
	 * Requests the profile of the given user, which need not be the logged-in user.
	 */
	public boolean getUserProfile(String userId, byte[] payload, int payloadOffset, int payloadSize) {

		GetUserProfileRequest basePacket = new GetUserProfileRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Order matters here: the Handler must exist before session.setHandler, and the context is
	 * stored before any later connect. Calling initialize again replaces the dispatcher and
	 * handler and reconfigures the same connection singleton.
	 */
	public void initialize(InitializationObject initializationObject) {

		if(DebugLogger.isDebugEnabled()) DebugLogger.debug(getClass().getSimpleName(), "initialize");
		
		this.initializationObject = initializationObject;

		dispatcher = new ClientMessageDispatcher();

		// Builds the Handler around the client event callback, so incoming messages reach the
		// application through that callback.
		this.messageHandler = dispatcher.createHandler(initializationObject.getClientEvent());

		context = initializationObject.getContext();

		session = ServerConnection.getInstance();

		session.setHandler(messageHandler);
		session.setServer(initializationObject.getLsmpServerAddress(), initializationObject.getLsmpServerPort());
		// The timeouts are copied at this point; a later change through setSocketConnectionTimeout
		// or setSocketSoTimeout needs another initialize call to reach the connection.
		session.configure(this.socketConnectionTimeout, this.socketSoTimeout, initializationObject.isSocketSecurity());

	}

	/**
	 * Builds an InviteAddChatResponse packet, not a Request, carrying the invited user, chat type
	 * name and chat id.
	 */
	public boolean inviteAdd(String userId, int chatType, String chatId, byte[] payload, int payloadOffset,
			int payloadSize) {

		InviteAddChatResponse basePacket = new InviteAddChatResponse();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setChatType(sendChatType);
		basePacket.setChatId(chatId);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * The boolean audioChat is sent as the string "Y" or "N".
	 */
	public boolean inviteChat(int chatType, String userId, boolean audioChat, String chatId, byte[] payload,
			int payloadOffset, int payloadSize) {

		InviteChatRequest basePacket = new InviteChatRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatType(sendChatType);
		basePacket.setUserId(userId);
		basePacket.setChatId(chatId);

		basePacket.setAudioChat(audioChat ? "Y" : "N");

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Only disconnects, with no payload; all fields, including session and the handler, are kept.
	 * If the connection is not in state 2 or 3, nothing is sent, and the disconnect result is
	 * discarded.
	 */
	public void uninitialize() {

		if(null != this.session)
		{
			this.disconnect(null, 0, 0);
		}
	}

	/**
	 * Leaves a chat; the arguments are the same as in acceptChat.
	 */
	public boolean leaveChat(String chatId, int chatType, byte[] payload, int payloadOffset, int payloadSize) {

		LeaveChatRequest basePacket = new LeaveChatRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}
	
/**
 * Reports a message as read, identified by its room id and message id.
 */
public boolean messageReadComplete(String roomId, String messageId, byte[] payload, int payloadOffset, int payloadSize) {
				
		MessageReadCompleteRequest basePacket = new MessageReadCompleteRequest();
		
		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setRoomId(roomId);
		basePacket.setMessageId(messageId);
		
		attachPayload(basePacket, payload, payloadOffset, payloadSize);
		
		return session.sendPacketAsync(basePacket); 
	}

	/**
	 * Maps rejectType 1, 2 and 3 to "denied", "onChat" and "inviting".
	 */
	public boolean rejectChat(String chatId, int rejectType, int chatType, byte[] payload, int payloadOffset,
			int payloadSize) {

		RejectChatRequest basePacket = new RejectChatRequest();

		basePacket.setChatId(chatId);

		// This default covers unmatched codes, so rejectType 0 or 4 also sends "denied".
		String reasonValue = "denied"; // 1 denied

		switch (rejectType) {
		case 1: {

			reasonValue = "denied";
			break;
		}
		case 2: {

			reasonValue = "onChat";
			break;
		}
		case 3: {

			reasonValue = "inviting";
			break;
		}
		}

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setReason(reasonValue);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Rings the given user for a chat; chatType is converted by chatTypeName.
	 */
	public boolean ring(String userId, int chatType, String chatId, byte[] payload, int payloadOffset, int payloadSize) {

		RingRequest basePacket = new RingRequest();

		String sendChatType = ClientMessageDispatcher.chatTypeName(chatType);

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setChatId(chatId);
		basePacket.setChatType(sendChatType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Maps searchType 1, 2 and 3 to "all", "userId" and "userName"; any other value leaves
	 * typeValue null, and null is passed to setSearchType.
	 */
	public boolean searchUser(int searchType, String condition, byte[] payload, int payloadOffset, int payloadSize) {

		SearchUserRequest basePacket = new SearchUserRequest();

		basePacket.setCondition(condition);

		String typeValue = null;

		switch (searchType) {
		case 1: {

			typeValue = "all";
			break;
		}
		case 2: {

			typeValue = "userId";
			break;
		}
		case 3: {

			typeValue = "userName";
			break;
		}
		}

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setSearchType(typeValue);
		basePacket.setCondition(condition);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Takes two different payloads: the String payload becomes a packet field, while
	 * customPacketPayload is attached as raw extra data through attachPayload.
	 */
	public boolean sendC2SCustomMessage(String userId, String payload, byte[] customPacketPayload, int payloadOffset,
			int payloadSize) {

		C2SSendCustomMessageResponse basePacket = new C2SSendCustomMessageResponse();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setPayload(payload);

		attachPayload(basePacket, customPacketPayload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Uses its own chat type mapping instead of chatTypeName. ttsType 1 gives alertType "toAll",
	 * and 0 or any other value leaves it null.
	 */
	public boolean sendChatMessage(String chatId, int chatType, String chatMessage, String ttsText, int ttsType,
			String alertMessage, String linkMessage, String referenceData, byte[] payload, int payloadOffset,
			int payloadSize) {

		SendChatMessageRequest basePacket = new SendChatMessageRequest();

		String alertType = null;

		switch (ttsType) {
		case 0: {

			alertType = null;
			break;
		}
		case 1:
		{
			alertType = "toAll";
			break;
		}
		}

		// Unmatched chat types are sent as their decimal text, so chatType 7 goes out as "7",
		// while 1, 2 and 3 become "text", "audio" and "file".
		String chatTypeName = Integer.toString(chatType);

		/**
		 * 1 text 2 audio 3 file
		 */

		switch (chatType) {
		case 1: {

			chatTypeName = "text";
			break;
		}

		case 2: {

			chatTypeName = "audio";
			break;
		}
		case 3: {

			chatTypeName = "file";
			break;
		}
		}

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setChatId(chatId);
		basePacket.setChatType(chatTypeName);
		basePacket.setChatMessage(chatMessage);

		basePacket.setTtsText(ttsText);
		basePacket.setAlertType(alertType);
		basePacket.setAlertMessage(alertMessage);

		basePacket.setLinkMessage(linkMessage);
		basePacket.setReferenceData(referenceData);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Fills the three reference fields by direct field assignment rather than setters.
	 */
	public boolean sendCustomStringData(String referenceField1, String referenceField2, String referenceField3,
			byte[] payload, int payloadOffset, int payloadSize) {

		CustomStringDataRequest basePacket = new CustomStringDataRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.referenceField1 = referenceField1;
		basePacket.referenceField2 = referenceField2;
		basePacket.referenceField3 = referenceField3;

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Has the same shape as sendC2SCustomMessage, but builds a SendCustomMessageRequest packet.
	 */
	public boolean sendCustomMessage(String userId, String payload, byte[] customPacketPayload, int payloadOffset,
			int payloadSize) {

		SendCustomMessageRequest basePacket = new SendCustomMessageRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setPayload(payload);

		attachPayload(basePacket, customPacketPayload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	public boolean sendNotificationMessage(String userId, int notificationType, String notificationMessage,
			String messageId, byte[] payload, int payloadOffset, int payloadSize) {
		// notificationType values other than 1 and 2 leave the message type null.
		SendNotificationMessageRequest basePacket = new SendNotificationMessageRequest();
		// 메시지 타입.
		String notiMessageType = null; // 1(text) or 2(audio)

		if (notificationType == 1) {

			notiMessageType = "text";
		} else if (notificationType == 2) {
			notiMessageType = "audio";
		}
		basePacket.setMessageType(notiMessageType);
		
		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setNotificationMessage(notificationMessage);
		basePacket.setMessageType(notiMessageType);
		basePacket.setUserId(userId);
		basePacket.setMessageId(messageId);
		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Sends nothing. It stores "lat,lon" as pending data on the session, so latitude 37.5 and
	 * longitude 127.0 give "37.5,127.0". It returns false before initialize or when a coordinate
	 * is outside its inclusive range, and also for NaN, because every comparison with NaN is
	 * false.
	 */
	public boolean setGeoLocation(double lat, double lon) {

		boolean result = false;

		if (this.session != null) {
			if (((-90.0 <= lat) && (lat <= 90.0) && (-180.0 <= lon) && (lon <= 180.0))) {
				StringBuffer geoBuf = new StringBuffer();

				geoBuf.append(lat).append(",").append(lon);

				session.setPendingData(geoBuf.toString());

				result = true;
			}
		}

		return result;
	}

	/**
	 * Replaces only the stored object; the handler, context, server and timeouts already given to
	 * the connection stay as they were until initialize runs again.
	 */
	protected void setInitializationObject(InitializationObject initializationObject) {
		this.initializationObject = initializationObject;
	}

	public void setLoglevel(int level) {
		// Sets a static field on DebugLogger, so it affects every user of the logger, not just
		// this instance.
		DebugLogger.logLevel = level;
	}

	/**
	 * 개별 pushtoken 등록 메소드
	 * 
	 * @param pushToken
	 * @param payload
	 * @param payloadOffset
	 * @param payloadSize
	 * @return
	 */
	public boolean setPushToken(String pushToken, byte[] payload, int payloadOffset, int payloadSize) {

		// Goes through send, which has the same effect as the sendPacketAsync calls used
		// elsewhere.
		SetPushTokenRequest setPushTokenPacket = new SetPushTokenRequest();

		setPushTokenPacket.setSessionId(ServerConnection.getInstance().getSessionId());
		setPushTokenPacket.setPushToken(pushToken);

		attachPayload(setPushTokenPacket, payload, payloadOffset, payloadSize);

		return this.send(setPushTokenPacket);
	}

	/**
	 * server info 변경...
	 * 
	 * @param serverIp
	 * @param port
	 * @param secure
	 */
	public void setServerInfo(String serverIp, int port, boolean secure) {
		// Calls the three-argument setServer on the singleton directly, so it works even before
		// initialize, whereas initialize uses the two-argument form and passes the security flag
		// through configure.
		ServerConnection.getInstance().setServer(serverIp, port, secure);

	}

	/**
	 * Stored only; it reaches the connection at the next initialize.
	 */
	public void setSocketConnectionTimeout(int timeout) {
		this.socketConnectionTimeout = timeout;
	}

	/**
	 * Stored only; it reaches the connection at the next initialize.
	 */
	public void setSocketSoTimeout(int timeout) {
		this.socketSoTimeout = timeout;
	}

	/**
	 * auth 시 패스워드를 암호화하는지 여부를 반환한다.
	 */
	public boolean isUserPwdEncrypt() {
		return userPwdEncrypt;
	}

	/**
	 * 기본적으로 클라이언트 api에서는 패스워드를 암호화하지않는다. 
	 * set하면 auth시에 password를 암호화한다.
	 *  
	 * @param isEncrypt
	 */
	public void setUserPwdEncrypt(boolean isEncrypt)
	{
		this.userPwdEncrypt = isEncrypt;
	}
	
	public String makeEncryptionPassWord(String origin)
	{
		// Returns ClientMessageDispatcher.md5Hex of the input; it uses no instance state, neither
		// the userPwdEncrypt flag nor the session.
		return ClientMessageDispatcher.md5Hex(origin);
	}
	
	/**
	 * Maps type 1, 2 and 3 to "addToGroup", "delFromGroup" and "updateAlias"; any other value
	 * sends a null update type.
	 */
	public boolean updateContact(String userId, String groupId, int type, String alias, byte[] payload,
			int payloadOffset, int payloadSize) {

		UpdateContactRequest basePacket = new UpdateContactRequest();

		String updateType = null;

		switch (type) {

			case 1: {

				updateType = "addToGroup";
				break;
			}
			case 2: {

				updateType = "delFromGroup";
				break;
			}
			case 3: {

				updateType = "updateAlias";
				break;
			}
		}

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setUserId(userId);
		basePacket.setGroupId(groupId);
		basePacket.setUpdateType(updateType);
		basePacket.setAlias(alias);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Renames a contact group, identified by its id.
	 */
	public boolean updateContactGroupName(String groupId, String changeGroupName, byte[] payload, int payloadOffset,
			int payloadSize) {

		UpdateContactGroupNameRequest basePacket = new UpdateContactGroupNameRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setGroupId(groupId);
		basePacket.setGroupName(changeGroupName);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	public boolean updatePresence(int type, byte[] payload, int payloadOffset, int payloadSize) {

		UpdatePresenceRequest basePacket = new UpdatePresenceRequest();

		// Codes outside 1 to 7 are sent as their decimal text, so type 9 goes out as "9".
		String presenceType = Integer.toString(type);

		/**
		 * 1 : online 2 : offline 3 : busy 4 : be_right_back 5
		 * : on_a_meeting 6 : on_the_phone 7 : out_to_lunch
		 */

		switch (type) {
			case 1: {
				presenceType = "online";
				break;
			}
			case 2: {
				presenceType = "offline";
				break;
			}
			case 3: {
				presenceType = "busy";
				break;
			}
			case 4: {
				presenceType = "be_right_back";
				break;
			}
			case 5: {
				presenceType = "on_a_meeting";
				break;
			}
			case 6: {
				presenceType = "on_the_phone";
				break;
			}
			case 7: {
				presenceType = "out_to_lunch";
				break;
			}
		}

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setPresence(presenceType);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * Sends the profile string as given, without any parsing or checks here.
	 */
	public boolean updateUserProfile(String profile, byte[] payload, int payloadOffset, int payloadSize) {

		UpdateUserProfileRequest basePacket = new UpdateUserProfileRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setProfile(profile);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

	/**
	 * file upload 
	 */
	public boolean uploadFile(int fileCategoryId,
			String filePath,
			String fileTransferId,
			String additionalInfo1,
			String additionalInfo2,
			String additionalInfo3) {
		
		// Starts the transfer through the FileUploader singleton with "" as the second argument
		// and returns true without waiting for the upload.
		FileUploader fileUploader = FileUploader.getInstance();
		
		fileUploader.startUpload(fileCategoryId, "", 
				filePath, fileTransferId, additionalInfo1, additionalInfo2, additionalInfo3);
		
		return true;
	}
	  
	/**
	 * Passes command and both extra fields through unchanged; this class gives them no meaning or
	 * checks.
	 */
	public boolean userProperties(String command, String extraInfo1, String extraInfo2, byte[] payload,
			int payloadOffset, int payloadSize) {

		UserPropertiesRequest basePacket = new UserPropertiesRequest();

		basePacket.setSessionId(ServerConnection.getInstance().getSessionId());
		basePacket.setCommand(command);
		basePacket.setExtraInfo1(extraInfo1);
		basePacket.setExtraInfo2(extraInfo2);

		attachPayload(basePacket, payload, payloadOffset, payloadSize);

		return session.sendPacketAsync(basePacket);
	}

}
