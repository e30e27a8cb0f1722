/*
 * Wraps the LSMP messaging client and a TBlock WebRTC controller behind one singleton: requests
 * for chat, contacts, files, auth and presence are forwarded to the LSMP client, and callbacks
 * from both libraries are relayed to one TCAEventListener. A single current MediaInfo tracks the
 * active chat or content session. Its SDP, ICE candidates and content commands travel as
 * "initialt.av" custom messages. The order is initialize, then inviteChat, acceptChat or
 * loadContent, then the accept or load reply that supplies the media server info, then
 * setVideoView to connect RTC. Early remote ICE candidates are queued until connectRtc flushes
 * them, and teardown pairs clearMediaInfo with rtcDisconnect.
 */
package com.zalmemex.tblock.tca;

import com.zalmemex.tblock.android.util.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Bundle;

import com.zalmemex.lookietalkie.lsmp.client.InitializationObject;
import com.zalmemex.lookietalkie.lsmp.client.LSMPClient;
import com.zalmemex.lookietalkie.lsmp.client.LSMPClientEvent;
import com.zalmemex.tblockrtc2.TBlockRtcController;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration.AudioCodec;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration.CameraType;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration.RendererType;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration.VideoCodec;
import com.zalmemex.tblockrtc2.TBlockRtcMediaConfiguration.VideoFormat;
import com.zalmemex.tblockrtc2.TBlockRtcPeer.ClientType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.SurfaceViewRenderer;

/**
 * One object serves both interfaces it implements. initialize registers it as the LSMP client
 * event sink, and setVideoView passes it as observer to each new TBlockRtcController. Every
 * network and media callback therefore passes through the handlers below before it reaches
 * eventListener.
 */
public class TCAClient implements LSMPClientEvent, TBlockRtcController.Observer {

	/**
	 * Created lazily by getInstance on its first call and reused after that; the constructor is
	 * private, so getInstance is the only route to an instance.
	 */
	private static TCAClient instance = null;

	/**
	 * Active user ID, copied from pendingUserId when an auth or auth-only response arrives. It is
	 * the sender in the SDP, ICE and content JSON and the receiver for the content commands.
	 */
	private String userId;	
	/**
	 * Holds the user ID given to auth or authOnly until the matching response handler promotes it
	 * to userId and resets this field to an empty string.
	 */
	private String pendingUserId;
	/**
	 * Filled from the decoded token in initialize and passed on to rtcController.initialize;
	 * uninitialize resets both to empty strings.
	 */
	private String appId;
	private String licenseKey;
	
	/**
	 * Obtained once from LSMPClient.getInstance in the constructor. The forwarding methods still
	 * null-check it and return false, or do nothing, when it is missing.
	 */
	LSMPClient lsmpClient = null;
	private TBlockRtcController rtcController = null;
	/**
	 * Raw list of IceServer entries, rebuilt by setIceServerList and handed to the RTC controller.
	 * connectRtc refills it from mediaInfo only while it is still empty.
	 */
	private LinkedList iceServers = new LinkedList();
	/**
	 * The one active media session, or null when there is none. inviteChat, acceptChat (for types
	 * 10 and above) and loadContent create it only while it is null, and clearMediaInfo resets it,
	 * so a second session cannot start until the first is torn down.
	 */
	MediaInfo mediaInfo = null;
	private Context context = null;

	/**
	 * Receives every relayed event; each relay checks it for null first, and uninitialize sets it
	 * back to null.
	 */
	private TCAEventListener eventListener = null;
	
	private boolean initialized = false;
	
	/**
	 * The video bounds and frame rates are read only when setVideoView builds the VideoFormat.
	 * Their setters therefore take effect at the next setVideoView call, not on a running session.
	 */
	private int videoFrameRateMax = 30;
	private int videoFrameRateMin = 10;
	private int videoWidthMax = 1280;
	private int videoWidthMin = 320;
	private int videoHeightMax = 720;
	private int videoHeightMin = 180;
	private int cameraType = 1; // 카메라 타입 0: 후면 / 1: 전면
	/**
	 * Orientation value sent inside SDP and camera-rotation messages; rtcDisconnect puts it back
	 * to 1 together with cameraType.
	 */
	private int orientation = 1;

	/**
	 * Sequence number embedded in outgoing SDP and ICE candidate JSON. Each of those sends
	 * post-increments it, while switchCamera sends the current value without advancing it. Nothing
	 * resets it, so numbering continues across sessions.
	 */
	private int candidateSequence = 0;
	/**
	 * Renderers stored by setVideoView. The local one goes to rtcController.initialize, and the
	 * remote one is attached in onRemoteStreamAdded.
	 */
	private SurfaceViewRenderer localRenderer;
	private SurfaceViewRenderer remoteRenderer;
	
	/**
	 * Maps a content ID string to the MediaInfo created by loadContent. play, pause, seek and stop
	 * look entries up here, and stop removes them; clearMediaInfo does not touch this map.
	 */
	private HashMap mediaInfoMap = new HashMap();
	/**
	 * Turned into the content ID by loadContent. With its starting value 0, the first load yields
	 * "0", the same ID that the content and stream callbacks report to the listener.
	 */
	private int contentIndex = 0;
	
	private String logTag = "TCAClient";

	/**
	 * Applied to the controller only inside setVideoView. rtcDisconnect restores both to true, so
	 * a choice made for one session does not carry into the next.
	 */
	private boolean videoEnabled = true;
	private boolean audioEnabled = true;
	
	private CountDownLatch connectLatch = null;
	
	/**
	 * rtcInitialized turns true right after setVideoView initializes the controller, and
	 * rtcConnected turns true after connectRtc calls connect; rtcDisconnect clears both.
	 * receiveIceCandidate queues remote candidates while rtcConnected is false.
	 */
	private boolean rtcInitialized = false;
	private boolean rtcConnected = false;
	
	/**
	 * Remote ICE candidates that arrived before the RTC connection existed, each paired with its
	 * sender's connection ID. connectRtc drains it in arrival order, and rtcDisconnect empties it.
	 */
	private ConcurrentLinkedQueue pendingIceCandidates = new ConcurrentLinkedQueue();
		
	// 생성자 private로 구현
	private TCAClient() {
		// The client is fetched only here, so the same object serves every later initialize and
		// uninitialize cycle.
		lsmpClient = LSMPClient.getInstance();
	}
	
	/**
	 * 원격 디바이스가 보내온 SDP를 처리한다.
	 * @param responseJson
	 */
	private void receiveRemoteDescription(TCAResponseJson responseJson) {
		// Called from onSendCustomMessageResponse for "sdp" replies. A non-empty error code is
		// passed to handleError as ERTC01, which counts as fatal and tears the session down.
		// Otherwise only an "answer" is acted on: its SDP text and user ID go to the RTC
		// controller.
		Logger.debug(logTag, "receiveRemoteDescription");
		String errorCode = "";
		String errorMsg = "";
		if (!responseJson.getErrorCode().equals(errorCode)) { 	// error일 경우
			errorCode = "ERTC01";
			errorMsg = responseJson.getErrorMessage();
			handleError(errorCode, errorMsg, null);
		} else {
			String sdpType = responseJson.getDataValue("sdpType");
			if (sdpType.equals("offer")) {
				
			} else if (sdpType.equals("answer")) {
				// The answer is dropped when no controller exists, for example after rtcDisconnect
				// has already closed the session.
				String sdpText = responseJson.getDataValue("sdp");
				String userId = responseJson.getDataValue("userId");
				if (rtcController != null) {
					rtcController.setRemoteSessionDescription(sdpType, sdpText, userId);
				}
			}
		}
	}

	/**
	 * iceServerList에 List에 setting (stun, turn) 
	 * @param iceServerUri
	 */
	private void setIceServerList(String iceServerUri) {
		// Parses a comma-separated server list in which each entry is either "uri" or
		// "uri/user|password". For "stun:a,turn:b/u|p" the loop adds IceServer(stun:a, "", "") and
		// IceServer(turn:b, u, p). The list is cleared first, so each call replaces the previous
		// servers, and null or empty input leaves the list empty.
		Logger.debug("ttt", "setIceServerList uri : " + iceServerUri);
		iceServers.clear();
		
		if (iceServerUri != null && iceServerUri.length() > 0) {
			String iceServerInfo[] = iceServerUri.split(",");
			for (String oneIceServerInfo : iceServerInfo) {
				// infoSplit[1] is taken as the credential, and any further "/" segments are
				// ignored.
				String infoSplit[] = oneIceServerInfo.split("/");
    			String uri = infoSplit[0];
    			String credential = "";
    			if (1 < infoSplit.length) {
    				credential = infoSplit[1];
    			}
    			
    			// Entries whose URI is empty, such as the middle piece of "a,,b", are skipped.
    			if (uri != null && uri.length() > 0) {
    				if (credential != null && credential.length() > 0) {
    					// The limit of 2 keeps any further "|" inside the password: "u|p|q" gives
    					// user "u" and password "p|q".
    					String credentialSplit[] = credential.split("\\|", 2);
    					iceServers.add(new IceServer(uri, credentialSplit[0], credentialSplit[1]));
    				} else {
    					iceServers.add(new IceServer(uri, "", ""));
    				}
    			}
			}
		}
	}
	
	/**
	 * error handling
	 * @param errorCode
	 * @param errorMsg
	 * @param bundle
	 */
	private void handleError(String errorCode, String errorMsg, Bundle bundle) {
		// Shared error path for LSMP errors, RTC errors mapped in onError, and failed SDP replies.
		// It first drops a session that is not yet requested on certain command IDs. It then tears
		// down fully for the four fatal codes, and only after that reports to the listener, so the
		// listener sees the state after cleanup.
		Logger.error("TCAClient", "errorCode : " + errorCode + ", errorMsg : " + errorMsg + ", bundle : " + bundle);
		
		// When the error carries a bundle whose commandId is 49 or 51 and the current session has
		// not yet reached the requested state, the half-built MediaInfo is discarded so that a new
		// invite, accept or load can start.
		if (bundle != null) {
			if (mediaInfo != null) {
				if (bundle.getInt("commandId", 0) == 49) {
					if (mediaInfo.getIsRequested() == false) {
						clearMediaInfo();
					}
				} else if (bundle.getInt("commandId", 0) == 51) {
					if (mediaInfo.getIsRequested() == false) {
						clearMediaInfo();
					}
				}
			}
		}

		// These four codes abandon the session. A requested live chat is left, other sessions are
		// ended through stop, and then the state is cleared and the RTC connection closed.
		if (errorCode.equals("ERTC01") || errorCode.equals("ERTC02") || errorCode.equals("E90001") || errorCode.equals("E90002")) {
			if (mediaInfo != null) {				
				if (mediaInfo.getServiceType().equals(MediaInfo.SERVICE_TYPE_LIVE) && mediaInfo.getMediaType().equals(MediaInfo.MEDIA_TYPE_CHAT)) {
					// A live chat is left only if the server has assigned a media ID and the
					// invite was accepted. leaveChat itself clears mediaInfo and disconnects RTC
					// when the ID matches.
					if (!mediaInfo.getMediaID().equals("") && mediaInfo.getIsRequested()) {
						Logger.debug("ttt", "lib leave 2");
						leaveChat(mediaInfo.getMediaID(), mediaInfo.getChatType(), null, 0);
					}
				} else {
					for (String contentID : (Set<String>) mediaInfoMap.keySet()) {
						if (mediaInfo.getIsRequested()) {
							stop(contentID);
						}
					}
				}
			}
			// Repeating the cleanup after leaveChat or stop is harmless. clearMediaInfo ignores a
			// null session, and rtcDisconnect closes the controller only while rtcInitialized is
			// set.
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (eventListener != null) {
			eventListener.onError(errorCode, errorMsg, bundle, null, 0);
		}
	}
	
	
	/**
	 * 원격 들어온 ice candidate 처리
	 * @param jsonObj
	 * @param connectionID
	 */
	private void receiveIceCandidate(JSONObject jsonObj, String connectionID) {
		// Once connectRtc has run, remote candidates are applied at once. Before that they are
		// parsed and queued, with the sender's ID as connection ID, so connectRtc can apply them
		// after connecting. Any exception from parsing or applying is logged and swallowed, so one
		// malformed candidate does not stop message handling.
		try {
			Logger.debug("receiveIceCandidate rtcInitialized=" + rtcInitialized + ", rtcConnect=" + rtcConnected +
			", receivedRtcIceCandidateList.size=" + pendingIceCandidates.size() + ", jsonObj=" + jsonObj);
			if (rtcConnected) {
				if (rtcController != null) {
					IceCandidate candidate = TCAJson.jsonToCandidate(jsonObj);
					// A candidate that does not convert to an IceCandidate is skipped rather than
					// passed to the controller.
					if (candidate != null) {	
						rtcController.addRemoteIceCandidate(candidate, connectionID);
					}
				}
			} else {
				IceCandidate candidate = TCAJson.jsonToCandidate(jsonObj);
				PendingCandidate pendingCandidate = new PendingCandidate(this);
				pendingCandidate.candidate = candidate;
				pendingCandidate.connectionId = connectionID;
				pendingIceCandidates.add(pendingCandidate);
			}
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "receiveIceCandidate exception", e);
		}
	}
	
	/**
	 * tblockRtcController connect
	 * @return
	 */
	private boolean connectRtc() {
		// Called from setVideoView after the controller is initialized. It fills in ICE servers
		// from the session if none are set, connects as userId, marks the connection live and then
		// flushes the queued remote candidates. It returns true only when a controller exists and
		// nothing threw; exceptions are logged, not rethrown.
		Logger.debug(logTag, "connectRTC");
		boolean ret = false;
		
		try {
			if (rtcController != null) {
				if (iceServers.isEmpty() && mediaInfo != null) {
					setIceServerList(mediaInfo.getMediaServerInfo());
					rtcController.setIceServers(iceServers);
				}
				
				rtcController.connect(userId);
				// Because rtcConnected is set before draining, candidates that arrive from now on
				// go straight to the controller instead of into the queue.
				rtcConnected = true;
				
				Logger.debug("connectRTC receivedRtcIceCandidateList.size=" + pendingIceCandidates.size() + ", isEmpty=" + pendingIceCandidates.isEmpty());
				if (pendingIceCandidates.size() > 0 && !pendingIceCandidates.isEmpty()) {
					while ( true ) {
						PendingCandidate candidate = (PendingCandidate) pendingIceCandidates.poll();				
						if (candidate == null) break;
						
						// Draining stops at the first candidate met while the controller is gone
						// or not initialized. The rest stay queued until rtcDisconnect clears
						// them.
						if (rtcController != null && rtcInitialized) {					
							rtcController.addRemoteIceCandidate(candidate.candidate, candidate.connectionId);
						} else {
							Logger.debug("connectRTC addRemoteIceCandidate while tblockRtc closed");
							break;
						}
					}
				}
				ret = true;
			}
		} catch(Exception e) {
			Logger.error(getClass().getSimpleName(), "connectRTC exception", e);
		}
		
		return ret;
	}
	
	/**
	 * tblockRtcController disconnect
	 * @return
	 */
	private boolean rtcDisconnect() {
		// Ends the RTC side of a session and resets the per-session media settings. The candidate
		// queue is emptied on every call. The controller is closed and dropped only when
		// rtcInitialized is set, so a controller that setVideoView created without a session stays
		// for reuse. Returns true in every case.
		Logger.debug(logTag, "rtcDisconnect rtcInitialized=" + rtcInitialized + ", tblockRtc=" + rtcController + ", size=" + pendingIceCandidates.size());
		
		pendingIceCandidates.clear();
		
		if (rtcInitialized) {
			rtcInitialized = false;
			rtcConnected = false;
			
			if (rtcController != null) {
				Logger.debug(logTag, "rtcDisconnect");
				// close is skipped when the controller reports it never finished initializing, but
				// the reference is still dropped, so the next setVideoView builds a new one.
				if (rtcController.isInitialized()) {
					Logger.debug(logTag, "rtcDisconnect close1");
					rtcController.close();
					Logger.debug(logTag, "rtcDisconnect close2");
				}
				rtcController = null;
			}
		}
		
		// Defaults restored here: front camera (1), orientation 1, video and audio enabled.
		cameraType = 1;
		orientation = 1;
		videoEnabled = true;
		audioEnabled = true;
		
		return true;
	}
	
	/**
	 * tblockRtc에서 발생하는 error codes
	 * @param errorCode
	 * @return
	 */
	private boolean isRtcInternalError(String errorCode) {
		// Thirteen RTC codes that onError folds into the single fatal code ERTC01. ERTIM0401 is
		// handled separately there and is not in this set.
		if (errorCode.equals("ERTIM0204") || errorCode.equals("ERTIM0301") ||
				errorCode.equals("ERTIM0205") || errorCode.equals("ERTIM0201") ||
				errorCode.equals("ERTIM0208") || errorCode.equals("ERTIM0103") ||
				errorCode.equals("ERTIM0001") || errorCode.equals("ERTIM0102") ||
				errorCode.equals("ERTIM0101") || errorCode.equals("ERTIM0206") ||
				errorCode.equals("ERTIM0202") || errorCode.equals("ERTIM0203") ||
				errorCode.equals("ERTIM0207")) {
						return true;
				} else {
						return false;
				}
	}
	
	private void clearMediaInfo() {
		// Clear is called on the MediaInfo before the reference is dropped; any entry for the same
		// object in mediaInfoMap is left in place.
		if (mediaInfo != null) {
			mediaInfo.Clear();
			mediaInfo = null;
		}
	}
	
	private boolean isCurrentMedia(String mediaSessionID) {
		// Matches by media ID string. A session created by inviteChat holds the empty ID until
		// onInviteChatResponse stores the server's ID, so until then only an empty mediaSessionID
		// matches it.
		if (mediaInfo != null && mediaInfo.getMediaID().equals(mediaSessionID)) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * get TCAClient instance
	 * @return
	 */
	public static TCAClient getInstance() {
		
		// The first call creates the instance, and later calls return that same one.
		if (instance == null) {
			instance = new TCAClient();
		}
		
		return instance;
	}
	
	/**
	 * 다운로드 중지 요청
	 * @param fileID
	 * @return
	 */
	public boolean abortDownloading(String fileID) {
		// Like the other request wrappers, it forwards to LSMPClient with offset 0 and returns
		// false without sending when no client is available.
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.abortDownloading(fileID);
		}
		return ret;
	}

	/**
	 * 업로드 중지 요청
	 * @param fileID
	 * @return
	 */
	public boolean abortUploading(String fileID) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.abortUploading(fileID);
		}
		return ret;
	}

	/**
	 * 초대받은 채팅/영상통화 수락 요청
	 * @param mediaSessionID
	 * @param type
	 * @param payload
	 * @return
	 */
	public boolean acceptChat(String mediaSessionID, int type, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		// Types 10 and above set up a media session before accepting. That requires no current
		// session and a non-empty ID; otherwise nothing is sent and false is returned. Lower types
		// are accepted without touching media state.
		if (type >= 10) {
			if (mediaInfo == null && !mediaSessionID.equals("")) {	
				Logger.debug(logTag, "acceptChat createMediaInfo");
				mediaInfo = new MediaInfo(mediaSessionID, MediaInfo.MEDIA_TYPE_CHAT, MediaInfo.SERVICE_TYPE_LIVE, type, "", MediaInfo.PLAYER, MediaInfo.MEDIA_INFO_REQUESTING);
				// On the receiving side, types 10 and 20 send and receive media, while type 11
				// only receives. Other types of 10 or more are not given a client type here.
				if (type == 10 || type == 20) {
					mediaInfo.setRtcClientType(ClientType.SEND_RECV);
				} else if (type == 11) {
					mediaInfo.setRtcClientType(ClientType.RECV_ONLY);
				}
				
				if (lsmpClient != null) {
					ret = lsmpClient.acceptChat(mediaSessionID, type, payload, 0, payloadLength);
				}
				// If the accept cannot be sent, the session created above is discarded so that a
				// later accept or invite can proceed.
				if (!ret) {
					clearMediaInfo();
				}
			}
		} else {
			if (lsmpClient != null) {
				ret = lsmpClient.acceptChat(mediaSessionID, type, payload, 0, payloadLength);
			}
		}
		
		return ret;
	}

	/**
	 * 채팅 메시지 수신에 대한 ACK Request
	 * @param chatMessageID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean ackChatMessageReceived(String chatMessageID, String type, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			ret = lsmpClient.ackChatMessageReceived(chatMessageID, type, payload, 0, payloadLength);
		}
		return ret;
	}
	
	/**
	 * 노티피케이션 메시지에 대한 ACK Request
	 * @param messageID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean ackNotificationMessage(String messageID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.ackNotificationMessage(messageID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 연락처 리스트 신규 추가
	 * @param userID
	 * @param groupID
	 * @param contactName
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean addContact(String userID, String groupID, String contactName, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		// A null group is sent as an empty string. The LSMP call takes contactName before groupID,
		// the reverse of this method's parameter order.
		if (groupID == null) {
			groupID = "";
		}
		
		if (lsmpClient != null) {
			ret = lsmpClient.addContact(userID, contactName, groupID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 연락처 그룹 생성 요청
	 * @param contactGroupName
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean addContactGroup(String contactGroupName, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.addContactGroup(contactGroupName, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * remote video 연결
	 * @param connectionType
	 * @param renderer
	 * @param connectionID
	 * @return
	 */
	public boolean attachRemoteView(int connectionType, SurfaceViewRenderer renderer, String connectionID) {
		return false;
	}

	/**
	 * auth
	 * @param userID
	 * @param password
	 * @param appID
	 * @param appVersion
	 * @param clientID
	 * @param clientName
	 * @param clientVersion
	 * @param clientPushKey
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean auth(String userID, String password, String appID, String appVersion, String clientID, String clientName,
			String clientVersion, String clientPushKey, byte[] payload, int payloadLength) {
		
		// The user ID is stored before the request is sent so the auth response handler can adopt
		// it as userId. Null optional fields become empty strings, while userID, password and
		// payload are passed as given.
		boolean ret = false;
		
		if (lsmpClient != null) {
			pendingUserId = userID;
			
			if (appID == null) {
				appID = "";
			}
			
			if (appVersion == null) {
				appVersion = "";
			}
			
			if (clientID == null) {
				clientID = "";
			}
			
			if (clientName == null) {
				clientName = "";
			}
			
			if (clientVersion == null) {
				clientVersion = "";
			}
			
			if (clientPushKey == null) {
				clientPushKey = "";
			}
			
			ret = lsmpClient.auth(userID, password, appID, appVersion, clientID, clientName, clientVersion, clientPushKey, payload, 0, payloadLength);
		}
		return ret;
	}
	
	/**
	 * auth only
	 * @param userID
	 * @param password
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean authOnly(String userID, String password, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			// As in auth, the user ID waits in pendingUserId until onAuthOnlyResponse promotes it.
			pendingUserId = userID;
			ret = lsmpClient.authOnly(userID, password, payload, 0, payloadLength);
		}
		return ret;
	}
	
	/**
	 * 초대중인 채팅/개별영상통화 취소 요청
	 * @param mediaSessionID
	 * @param type
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean cancelInvitingChat(String mediaSessionID, int type, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			ret = lsmpClient.cancelInvitingChat(mediaSessionID, type, payload, 0, payloadLength);
		}
		
		return ret;
	}


	/**
	 * capture screenshot from local video
	 * @param connectionID
	 * @param name
	 */
	public void captureScreenShot(String connectionID, String name) {
		// Acts only while an RTC controller exists; onScreenShotCaptured relays whatever bitmap
		// and name the controller then reports.
		if (rtcController != null) {
			rtcController.captureScreenShot(name);
		}
	}

	/**
	 * 접속진행
	 * @param deviceId
	 * @param deviceUserId
	 * @param appSecretId
	 * @param tenantId
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean connect(String deviceId, String deviceUserId, String appSecretId, String tenantId, byte[] payload, int payloadLength) {
		// Runs the connect work on a new thread and returns true as soon as that thread has
		// started. The return value says nothing about whether the connection succeeded; results
		// arrive later through the callbacks.
		ConnectRunnable connectThread = new ConnectRunnable(this, deviceId, deviceUserId, appSecretId, tenantId, payload, payloadLength);
		Thread thread =  new Thread(connectThread);
		thread.start();

		return true;
	}

	/**
	 * 연락처 그룹 삭제 요청
	 * @param contactGroupID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean delContactGroup(String contactGroupID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.delContactGroup(contactGroupID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 개별 연락처 삭제 요청
	 * @param contactUserID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean deleteContact(String contactUserID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.deleteContact(contactUserID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 파일삭제 요청
	 * @param contentType
	 * @param contentID
	 * @param contentCode
	 * @param fileID
	 * @param fileName
	 * @return
	 */
	public boolean deleteFile(int contentType, String contentID, String contentCode, String fileID, String fileName) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.deleteFile(contentType, contentID, contentCode, fileID, fileName);
		}
		return ret;
	}

	/**
	 * 접속 해제
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean disconnect(byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.disconnect(payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 파일 다운로드 요청
	 * @param contentType
	 * @param contentID
	 * @param contentCode
	 * @param fileID
	 * @param fileName
	 * @param fileUri
	 * @return
	 */
	public boolean downloadFile(int contentType, String contentID, String contentCode, String fileID, String fileName, String fileUri) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.downloadFile(contentType, contentID, contentCode, fileID, fileName, fileUri);
		}
		return ret;
	}

	/**
	 * 채팅방 입장 요청
	 * @param mediaSessionID
	 * @param sessionID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean enterChatRoom(String mediaSessionID, String sessionID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.enterChatRoom(mediaSessionID, sessionID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 인증키 만료 요청
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean expireAuthKey(byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.expireAuthKey(payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 현재 카메라 값 return
	 * @return
	 */
	public int getCameraType() {
		// The value last set by setCameraType or switchCamera, or the reset value 1. setVideoView
		// treats 0 as the back camera and any other value as the front camera.
		return cameraType;
	}

	/**
	 * 현재 세션에 참여하고 있는 Member리스트 획득 요청 
	 * @param mediaSessionID
	 * @param type
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean getChatMemberList(String mediaSessionID, int type, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.getChatMemberList(mediaSessionID, type, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * chat room list request
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean getChatRoomList(byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.getChatRoomList(payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 그룹 리스트 획득 요청
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean getContactGroupList(byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.getContactGroupList(payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 연락처 리스트 획득 요청
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean getContactList(byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			ret = lsmpClient.getContactList(payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * get name of tcaclient
	 * @return
	 */
	public String getName() {
		return "TBlock COMM Lib";
	}
	
	/**
	 * orientation
	 * @return
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * get session ID
	 * @return
	 */
	public String getSessionID() {
		// Returns null when there is no LSMP client; otherwise it returns whatever session ID that
		// client currently holds.
		String sessionID = null;
		if (lsmpClient != null) {
			sessionID = lsmpClient.getSessionId();
		}
		return sessionID;
	}

	/**
	 * 성능 데이터 수신여부 설정 
	 * @param isOn
	 * @return
	 */
	public boolean getStats(boolean isOn) {
		// Switches statistics reporting on the RTC controller rather than fetching data. It
		// returns false when no controller exists, that is before setVideoView or after
		// rtcDisconnect has dropped it. Updates are relayed through onStatUpdated.
		boolean ret = false;
		if (rtcController != null) {
			ret = rtcController.setStats(isOn);
		}
		return ret;
	}

	/**
	 * 사용자 프로필 정보 획득 요청
	 * @param userID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean getUserProfile(String userID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.getUserProfile(userID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * get version of tcaclient
	 * @return
	 */
	public String getVersion() {
		return "3.0.7";
	}
	
	public int getVideoFrameRateMax() {
		return videoFrameRateMax;
	}

	public int getVideoFrameRateMin() {
		return videoFrameRateMin;
	}

	public int getVideoHeightMax() {
		return videoHeightMax;
	}

	public int getVideoHeightMin() {
		return videoHeightMin;
	}

	public int getVideoWidthMax() {
		return videoWidthMax;
	}

	public int getVideoWidthMin() {
		return videoWidthMin;
	}
	
	/**
	 * initialize tcaclient sdk
	 * @param context
	 * @param listener
	 * @param address
	 * @param port
	 * @param ssl
	 * @return
	 */
	public boolean initialize(Context context, TCAEventListener listener, String address, int port, boolean ssl, String token) {
		// Must run before any network request. It stores the context and listener, registers this
		// object as the LSMP event sink, initializes the client and then decodes the token. An
		// exception at any step returns false, but earlier steps stay done, so the client may
		// already be initialized when false comes back.
		boolean ret = true;
		
		try {
			this.context = context;
			this.eventListener = listener;
			
			InitializationObject initObj = new InitializationObject();
			initObj.setClientEvent(this);
			initObj.setContext(context);
			initObj.setLsmpServerAddress(address);
			initObj.setLsmpServerPort(port);
			initObj.setSocketSecurity(ssl);
			
			lsmpClient.initialize(initObj);
			initialized = true;
			
			// The Base64 token is expected to decode to "appId|licenseKey"; a token that decodes
			// to "app1|key1" gives appId "app1" and licenseKey "key1". With fewer than two parts,
			// both fields keep their previous values, and parts after the second are ignored.
			String appIDAndKeyString = StringUtil.decodeBase64(token);
			String[] appIDAndKeyList = appIDAndKeyString.split("\\|");
			
			if (appIDAndKeyList.length > 1) {
				appId = appIDAndKeyList[0];
				licenseKey = appIDAndKeyList[1];
			}
			Logger.debug("TCAClient", "appID : " + appId);
			
			ret = true;
		} catch (Exception e) {
			ret = false;
			Logger.error("TCAClient", "initialize Error : " + e.toString());
		}
		

		return ret;
	}

	/**
	 * 초대에 대한 응답
	 * @param chatId
	 * @param chatType
	 * @param userID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean inviteAdd(String chatId, int chatType, String userID, byte[] payload, int payloadLength) {
		// The LSMP call takes userID first and chatId last, unlike this method's parameter order.
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.inviteAdd(userID, chatType, chatId, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 그룹채팅방 초대/개별영상통화 요청
	 * @param type
	 * @param target
	 * @param audioChat
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean inviteChat(int type, String target, boolean audioChat, String chatId, byte[] payload, int payloadLength) {
		boolean ret = false;
			
		if (lsmpClient != null) {
			// Type 1 is forwarded without media state. Every other type creates an announcing
			// MediaInfo whose media ID stays empty until onInviteChatResponse supplies it. If a
			// session already exists, nothing is sent and false is returned.
			if (type != 1) {
				if (mediaInfo == null) {
					Logger.debug(logTag, "inviteChat create MediaInfo");
					mediaInfo = new MediaInfo("", MediaInfo.MEDIA_TYPE_CHAT, MediaInfo.SERVICE_TYPE_LIVE, type, target, MediaInfo.ANNOUNCE, MediaInfo.MEDIA_INFO_REQUESTING);
					
					// On the inviting side, types 10 and 20 send and receive, while type 11 only
					// sends. This mirrors acceptChat, where type 11 only receives.
					if (type == 10 || type == 20) {
						mediaInfo.setRtcClientType(ClientType.SEND_RECV);
					} else if (type == 11) {
						mediaInfo.setRtcClientType(ClientType.SEND_ONLY);
					} 
					
					ret = lsmpClient.inviteChat(type, target, audioChat, chatId, payload, 0, payloadLength);
					// A failed send discards the new session so that the next invite is not
					// blocked.
					if (!ret) {
						clearMediaInfo();
					}
				}
			} else {
				ret = lsmpClient.inviteChat(type, target, audioChat, chatId, payload, 0, payloadLength);
			}
		}
		
		return ret;
	}

	/**
	 * 채팅방 퇴장 요청
	 * @param mediaSessionID
	 * @param type
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean leaveChat(String mediaSessionID, int type, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		// Local teardown happens before the request is sent, whether or not the send succeeds.
		// handleError and onChatLeaved also call this method to leave on the user's behalf.
		if (isCurrentMedia(mediaSessionID)) {
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (lsmpClient != null) {
			ret = lsmpClient.leaveChat(mediaSessionID, type, payload, 0, payloadLength);
		}
		return ret;
	}
	
	/**
	 * 컨텐츠 로드 요청
	 * @param serviceType
	 * @param type
	 * @param targetID
	 * @return
	 */
	public String loadContent(String serviceType, String type, String targetID) {
		// Returns "fail" without sending when a media session already exists. Otherwise it creates
		// a receive-only player session keyed by a new content ID, stores it in mediaInfoMap and
		// sends a "load" command addressed to the user's own ID. The returned ID does not reflect
		// whether the send worked. The outcome arrives in the "load" branch of
		// onSendCustomMessageResponse, which sets the media server info that setVideoView needs.
		String contentID = "fail";

		if (mediaInfo == null) {
			Logger.debug(logTag, "loadContent createMediaInfo");
			
			contentID = String.valueOf(contentIndex);
			
			// targetID becomes the media ID, so the later play, pause, seek and stop messages
			// refer to the requested content by that value.
			mediaInfo = new MediaInfo(targetID, type, serviceType, MediaInfo.CHAT_TYPE_NONE, userId, MediaInfo.PLAYER, MediaInfo.MEDIA_INFO_REQUESTING);
			mediaInfo.setRtcClientType(ClientType.RECV_ONLY);

			mediaInfoMap.put(contentID, mediaInfo);
			
			byte[] customData = TCAJson.makeContentJson(contentID, "load", mediaInfo.getMediaID(),
					mediaInfo.getServiceType(), mediaInfo.getMediaType(), userId).getBytes();
			Logger.debug(logTag, "loadContent customData : " + StringUtil.customData(customData));
			
			sendCustomMessage(userId, "initialt.av", customData, customData.length);
		}
		
		return contentID;
	}

	/**
	 * 요청에 대한 응답 메시지 읽음 처리 요청
	 * @param threadID
	 * @param messageID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean messageReadComplete(String threadID, String messageID, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.messageReadComplete(threadID, messageID, payload, 0, payloadLength);
		}
		return ret;
	}
	
	@Override
	public void onAbortFileDownloadingResponse(String connectionID, String fileID) {
		// This and most other LSMP callbacks below simply relay to the listener with the
		// connection ID dropped, and do nothing when no listener is set.
		if (eventListener != null) {
			eventListener.onAbortFileDownloadingResponse(fileID);
		}
	}

	@Override
	public void onAbortFileUploadingResponse(String connectionID, String contentID) {
		if (eventListener != null) {
			eventListener.onAbortFileUploadingResponse(contentID);
		}
	}

	@Override
	public void onAcceptChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onAcceptChatResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onAckChatMessageReceivedResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onAckChatMessageReceivedResponse(payload, payloadLength);
		}
	}

	@Override
	public void onAckNotificationMessageResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onAckNotificationMessageResponse(payload, payloadLength);
		}
	}

	@Override
	public void onAddContactGroupResponse(String connectionID, String contactGroupID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onAddContactGroupResponse(contactGroupID, payload, payloadLength);
		}
	}

	@Override
	public void onAddContactResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onAddContactResponse(payload, payloadLength);
		}
	}

	@Override
	public void onAuthOnlyResponse(String connectionID, String userID, String authKey, byte[] payload, int offset, int payloadLength) {
		// The pending user ID becomes the active one whatever the response holds.
		userId = pendingUserId;
		// Clearing the pending ID means a second response without a new auth call would set userId
		// to the empty string.
		pendingUserId = "";
		if (eventListener != null) {
			eventListener.onAuthOnlyResponse(userID, authKey, payload, payloadLength);
		}
	}

	@Override
	public void onAuthResponse(String connectionID, String userID, String authKey, String sessionID,
			String userName, String nickName, String profileImageURL, String statusMessage, String phoneNumber,
			String email, String serverTime, String expireTime, String authErrorCode, String authInfo,
			byte[] payload, int offset, int payloadLength) {
		
		// userId is adopted without looking at authErrorCode, so it changes even when the response
		// reports a failure.
		userId = pendingUserId;
		pendingUserId = "";
		
		if (eventListener != null) {
			eventListener.onAuthResponse(userID, authKey, sessionID, userName, nickName, profileImageURL, statusMessage, phoneNumber,
					email, serverTime, expireTime,  authErrorCode, authInfo, payload, payloadLength);
		}
	}

	@Override
	public void onC2SCustomMessageReceived(String connectionID, String senderID, String messageType, String message,
			byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onC2SCustomMessageReceived(senderID, messageType, message, payload, payloadLength);
		}
	}

	@Override
	public void onC2SSendCustomMessageResponse(String connectionID, String messageID, String responseData, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onC2SSendCustomMessageResponse(messageID, responseData, payload, payloadLength);
		}
	}

	@Override
	public void onCancelInvitingChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		// Once the cancel is confirmed, the invite is ended locally if it still refers to the
		// current session.
		if (isCurrentMedia(mediaSessionID)) {
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (eventListener != null) {
			eventListener.onCancelInvitingChatResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onChatInviteAccepted(String connectionID, String mediaSessionID, String userID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, String address, String roomType, int port,
			String chatServerURI, int networkType, byte[] payload, int offset, int payloadLength) {
		
		// For the current session, the peer is recorded when this side announced the invite or the
		// chat type is 11. The Base64-decoded chat server URI is stored as media server info,
		// which setVideoView turns into ICE servers. The session is then marked requested, the
		// state handleError checks before it sends leave or stop.
		if (isCurrentMedia(mediaSessionID)) {
			if (mediaInfo.getIsAnnounce()) {
				mediaInfo.setPeerID(userID);
			} else if (mediaInfo.getChatType() == 11) {
				mediaInfo.setPeerID(userID);
			}
			mediaInfo.setMediaServerInfo(StringUtil.decodeBase64(chatServerURI));
			mediaInfo.setIsRequest(MediaInfo.MEDIA_INFO_REQUESTED);
		}
		
		// The listener gets only the session, user and additional info fields; address, room type,
		// port, server URI and network type are not forwarded.
		if (eventListener != null) {
			eventListener.onChatInviteAccepted(mediaSessionID, userID, additionalInfo1, additionalInfo2,
					additionalInfo3, payload, payloadLength);
		}
	}

	@Override
	public void onChatInviteCancelled(String connectionID, String mediaSessionID, String userID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, int chatType, byte[] payload, int offset, int payloadLength) {
		
		// A cancelled invite ends the current session locally before the listener hears of it.
		if (isCurrentMedia(mediaSessionID)) {
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (eventListener != null) {
			eventListener.onChatInviteCancelled(mediaSessionID, userID, additionalInfo1, additionalInfo2,
					additionalInfo3, chatType, payload, payloadLength);
		}
	}

	@Override
	public void onChatInviteRejected(String connectionID, String mediaSessionID, String userID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, int reason, byte[] payload, int offset, int payloadLength) {
		
		// A rejection tears the session down only for "video_one2one" (chat type 10).
		if (isCurrentMedia(mediaSessionID) && mediaInfo.getChatType() == 10) {
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (eventListener != null) {
			eventListener.onChatInviteRejected(mediaSessionID, userID, additionalInfo1, additionalInfo2,
					additionalInfo3, reason, payload, payloadLength);
		}
	}

	@Override
	public void onChatInvited(String connectionID, String mediaSessionID, int chatType, String inviterID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, byte[] payload, int offset, int payloadLength) {
		
		if (eventListener != null) {
			eventListener.onChatInvited(mediaSessionID, chatType, inviterID, additionalInfo1,
					additionalInfo2, additionalInfo3, payload, payloadLength);
		}
	}

	@Override
	public void onChatLeaved(String connectionID, String mediaSessionID, String userID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, int reason, byte[] payload, int offset, int payloadLength) {
		
		// When the peer leaves a current session of chat type 10 or 20, this side leaves too
		// through leaveChat, which clears state, closes RTC and sends its own leave request.
		// Sessions of other chat types stay open.
		if (isCurrentMedia(mediaSessionID) && (mediaInfo.getChatType() == 10 || mediaInfo.getChatType() == 20)) {
			Logger.debug("ttt", "lib leave 1");
			leaveChat(mediaInfo.getMediaID(), mediaInfo.getChatType(), null, 0);
		}

		if (eventListener != null) {
			eventListener.onChatLeaved(mediaSessionID, userID, additionalInfo1, additionalInfo2,
					additionalInfo3, reason, payload, payloadLength);
		}
	}

	@Override
	public void onChatMessageAckReceived(String connectionID, String mediaSessionID, String messageID) {
		if (eventListener != null) {
			eventListener.onChatMessageAckReceived(mediaSessionID, messageID);
		}
	}

	@Override
	public void onChatMessageReceived(String connectionID, String mediaSessionID, String senderID, String additionalInfo1,
			String additionalInfo2, String additionalInfo3, int mediaType, String messageID, String message,
			String sentTime, String unreadCount, String fileInfo, byte[] payload, int offset, int payloadLength) {
		
		if (eventListener != null) {
			eventListener.onChatMessageReceived(mediaSessionID, senderID, additionalInfo1,
					additionalInfo2, additionalInfo3, mediaType, messageID, message,
					sentTime, unreadCount, fileInfo, payload, payloadLength);
		}
	}

	@Override
	public void onChatRemoved(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		
		// Removal of the current chat tears down local state before the listener is told.
		if (isCurrentMedia(mediaSessionID)) {
			clearMediaInfo();
			rtcDisconnect();
		}
		
		if (eventListener != null) {
			eventListener.onChatRemoved(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onConnectResponse(String connectionID, String sessionID, String serverVersion, String authInfo, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onConnectResponse(sessionID, serverVersion, authInfo, payload, payloadLength);
		}
	}

	@Override
	public void onCustomMessageReceived(String connectionID, String senderID, String requestTypeID, byte[] payload, int offset, int payloadLength) {
		
		// "initialt.av" messages carry event JSON from the media side. "iceCandidate" goes to
		// receiveIceCandidate with the sender ID as connection ID. "contentInfo", "playPosition"
		// and "playEnd" become listener events, and other API names are dropped. Every other
		// request type goes to the listener untouched.
		Logger.debug("onCustomMessageReceived", "requestTypeID : " + requestTypeID + ", customData : " + 
		StringUtil.customData(payload) + ", senderID : " + senderID);
		
		if (requestTypeID.equals("initialt.av")) {
			EventJson parsData = TCAJson.parseEventJson(StringUtil.customData(payload));
			JSONObject obj;
			try {
				if (parsData.getApiName().equals("iceCandidate")) {
					obj = new JSONObject(parsData.getData("candidate"));
					receiveIceCandidate(obj, senderID);
					
				} else if (parsData.getApiName().equals("contentInfo")) {
					
					// Only the exact string "true" counts as seekable; any other value, such as
					// "True", gives false.
					boolean isSeekable = parsData.getData("isSeekable").equals("true") ? true : false;
					
					if (eventListener != null) {
						// Content events are reported under the fixed content ID "0". The numeric
						// fields go through Long.parseLong and only JSONException is caught here,
						// so a non-numeric value throws out of this handler.
						eventListener.onContentInfo("0", isSeekable, Long.parseLong(parsData.getData("seekableInit")),
								Long.parseLong(parsData.getData("seekableEnd")), Long.parseLong(parsData.getData("duration")));
					}
					
				} else if (parsData.getApiName().equals("playPosition")) {
					if (eventListener != null) {
						eventListener.onPlayPositionUpdated("0", Long.parseLong(parsData.getData("position")));
					}
					
				} else if (parsData.getApiName().equals("playEnd")) {
					if (eventListener != null) {
						eventListener.onPlayEnd("0", parsData.getData("reason"), parsData.getData("reasonDesc"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			if (eventListener != null) {
				eventListener.onCustomMessageReceived(senderID, requestTypeID, payload, payloadLength);
			}
		}
	}

	@Override
	public void onDeleteContactGroupResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onDeleteContactGroupResponse(payload, payloadLength);
		}
	}

	@Override
	public void onDeleteContactResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onDeleteContactResponse(payload, payloadLength);
		}
	}

	@Override
	public void onDeleteFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String additionalInfo1, String additionalInfo2, String additionalInfo3) {
		if (eventListener != null) {
			eventListener.onDeleteFileCompleted(fileCategoryID, fileTransferID, additionalInfo1, additionalInfo2, additionalInfo3);
		}
	}

	@Override
	public void onDisconnectResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onDisconnectResponse(payload, payloadLength);
		}
	}

	@Override
	public void onDisconnected(String connectionID, int resultCode, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			// A dropped LSMP connection does not clear mediaInfo or close RTC here; only the
			// listener is told.
			eventListener.onDisconnected(resultCode, payload, payloadLength);
		}
	}

	@Override
	public void onDownloadFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String additionalInfo1, String additionalInfo2,
			String additionalInfo3) {
		if (eventListener != null) {
			eventListener.onDownloadFileCompleted(fileCategoryID, fileTransferID, additionalInfo1, additionalInfo2, additionalInfo3);
		}
	}

	@Override
	public void onDownloadFileResponse(String connectionID, String fileID) {
		if (eventListener != null) {
			eventListener.onDownloadFileResponse(fileID);
		}
	}

	@Override
	public void onDownloadFileStatusUpdated(String connectionID, String fileID, int downloadedSize) {
		if (eventListener != null) {
			eventListener.onDownloadFileStatusUpdated(fileID, downloadedSize);
		}
	}

	@Override
	public void onEnterChatRoomResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onEnterChatRoomResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// RTC errors are normalized before the shared path. The thirteen internal codes become
		// ERTC01 and ERTIM0401 becomes ERTC02, both of which handleError treats as fatal. For
		// example, ERTIM0204 arrives, becomes ERTC01 and ends the session; any other code passes
		// through unchanged.
		if (isRtcInternalError(errorCode)) {
			errorCode = "ERTC01";
		} else if (errorCode.equals("ERTIM0401")) {
			errorCode = "ERTC02";
		}
		
		Logger.debug("rtcError", "errorCode : " + errorCode + ", errorMsg : " + errorMessage);
		handleError(errorCode, errorMessage, null);
	}

	@Override
	public void onError(String connectionID, String errorCode, String errorMessage, Bundle bundle, byte[] payload, int offset, int payloadLength) {
		
		// LSMP errors reach handleError with their bundle, which can trigger the commandId-based
		// cleanup there.
		handleError(errorCode, errorMessage, bundle);
	}

	@Override
	public void onExpireAuthKeyResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onExpireAuthKeyResponse(payload, payloadLength);
		}
	}

	@Override
	public void onGetChatMemberListResponse(String connectionID, String memberList, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onGetChatMemberListResponse(memberList, payload, payloadLength);
		}
	}

	@Override
	public void onGetChatRoomListResponse(String connectionID, String chatRoomList, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onGetChatRoomListResponse(chatRoomList, payload, payloadLength);
		}
	}

	@Override
	public void onGetContactGroupListResponse(String connectionID, String contactGroupList,
			byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onGetContactGroupListResponse(contactGroupList, payload, payloadLength);
		}
	}

	@Override
	public void onGetContactListResponse(String connectionID, String contactList, String groupID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onGetContactListResponse(contactList, groupID, payload, payloadLength);
		}
	}

	@Override
	public void onGetUserProfileResponse(String connectionID, String userProfile, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onGetUserProfileResponse(userProfile, payload, payloadLength);
		}
	}

	@Override
	public void onIceCandidate(IceCandidate candidate, String connectionID) {
		Logger.debug(logTag, "onIceCandidate connectionID : " + connectionID);
		// Each local candidate is wrapped in JSON with the next sequence number and the session's
		// service type, media type and media ID. It is then sent to the peer ID as an
		// "initialt.av" custom message. Without a current session the candidate is dropped;
		// encoding or send failures are only logged.
		try {
			if (mediaInfo != null) {
				byte[] iceString = TCAJson.makeClientIceCandidateJson(candidateSequence++, mediaInfo.getServiceType(), mediaInfo.getMediaType(),
						mediaInfo.getMediaID(), candidate, userId).getBytes("UTF-8");
				Logger.debug(logTag, "iceString : " + StringUtil.customData(iceString));
				lsmpClient.sendCustomMessage(mediaInfo.getPeerID(), "initialt.av", iceString, 0, iceString.length);
			}
		} catch (Exception e) {
			Logger.error(this.getClass().getSimpleName(), "sendCustoeMessageCreate_Exception", e);
		}
	}

	@Override
	public void onIceCandidateRemoved(LinkedList candidates, String connectionID) {
		
	}

	@Override
	public void onInviteAddChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onInviteAddChatResponse(payload, payloadLength);
		}
	}

	@Override
	public void onInviteChatResponse(String connectionID, String mediaSessionID, int type, byte[] payload, int offset, int payloadLength) {
		
		// Stores the server-assigned media ID on the session created by inviteChat, so later
		// callbacks can match it through isCurrentMedia. Type 1 invites have no session to update.
		if (type != 1 && mediaInfo != null) {
			mediaInfo.setMediaID(mediaSessionID);
		}
		
		if (eventListener != null) {
			eventListener.onInviteChatResponse(mediaSessionID, type, payload, payloadLength);
		}
	}

	@Override
	public void onKeepAliveReceived(byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onKeepAliveReceived(payload, payloadLength);
		}
	}

	@Override
	public void onLeaveChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		
		// Local state was already cleared when leaveChat was called, so the reply is only relayed.
		if (eventListener != null) {
			eventListener.onLeaveChatResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onLocalDescription(String type, String sdp, String connectionID) {
		Logger.debug(logTag, "onLocalDescription type : " + type + ", connectionID : " + connectionID);
		// The local SDP, with the current orientation and camera type, goes out as an
		// "initialt.av" custom message with an empty receiver ID. ICE candidates, by contrast, go
		// to the peer ID. The reply comes back as an "sdp" response, handled by
		// receiveRemoteDescription.
		try {
			if (mediaInfo != null) {
				byte[] customData = TCAJson.makeClientSDPJson(candidateSequence++, mediaInfo.getServiceType(), mediaInfo.getMediaType(),
						mediaInfo.getMediaID(), type, sdp, orientation, cameraType, userId).getBytes();
				String sessionDescription = new String(customData);
				Logger.info(logTag, "onLocalDescription\nsessionDescription : " + sessionDescription);
				
				lsmpClient.sendCustomMessage("", "initialt.av", customData, 0, customData.length);	
			}
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "onLocalDescription_JSON_Error : ", e);
		}
	}

	@Override
	public void onLocalStreamAdded(MediaStream mediaStream, String connectionID) {
		if (eventListener != null) {
			// Stream events are reported under the fixed content ID "0" together with the RTC
			// connection ID.
			eventListener.onLocalStreamAdded("0", connectionID);
		}
	}

	@Override
	public void onLocalStreamConnected(String connectionID) {
		if (eventListener != null) {
			eventListener.onLocalStreamConnected("0", connectionID);
		}
	}

	@Override
	public void onLocalStreamRemoved(MediaStream mediaStream, String connectionID) {
		
	}

	@Override
	public void onMessageReadCompleteResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onMessageReadCompleteResponse(payload, payloadLength);
		}
	}

	@Override
	public void onMessageReadCompleted(String connectionID, String mediaSessionID, String userID,
			String messageID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onMessageReadCompleted(mediaSessionID, userID, messageID, payload, payloadLength);
		}
	}

	@Override
	public void onNotifcationMessageReceived(String connectionID, String notification, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onNotifcationMessageReceived(notification, payload, payloadLength);
		}
	}

	@Override
	public void onPresenceReceived(String connectionID, String userID, int userPresence, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onPresenceReceived(userID, userPresence, payload, payloadLength);
		}
	}

	@Override
	public void onRejectChatResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onRejectChatResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onRemoteStreamAdded(MediaStream mediaStream, String connectionID) {
		Logger.debug(logTag, "onRemoteStreamAdded connectionID : " + connectionID);
		
		// The stream is rendered only when a controller, a connection ID and the remote renderer
		// from setVideoView are all present. Otherwise it is neither attached nor reported to the
		// listener.
		if (rtcController != null && connectionID != null && remoteRenderer != null) {
			rtcController.initRemoteView(remoteRenderer);
			rtcController.attachRendererToStream(remoteRenderer, mediaStream, connectionID);
			
			if (eventListener != null) {
				eventListener.onRemoteStreamAdded("0", connectionID);
			}
		}	
	}

	@Override
	public void onRemoteStreamConnected(String connectionID) {
		if (eventListener != null) {
			eventListener.onRemoteStreamConnected("0", connectionID);
		}
	}

	@Override
	public void onRemoteStreamRemoved(MediaStream stream, String connectionID) {
		
	}

	@Override
	public void onResponseCustomStringData(String connectionID, String senderID, String requestID, String requestTypeID, byte[] payload, int offset, int payloadLength) {
		
	}

	@Override
	public void onRingResponse(String connectionID, String mediaSessionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onRingResponse(mediaSessionID, payload, payloadLength);
		}
	}

	@Override
	public void onRinged(String connectionID, String mediaSessionID, String userID,
			String additionalInfo1, String additionalInfo2, String additionalInfo3, byte[] payload, int offset, int payloadLength) {

		if (eventListener != null) {
			eventListener.onRinged(mediaSessionID, userID, additionalInfo1,
					additionalInfo2, additionalInfo3, payload, payloadLength);
		}
	}

	@Override
	public void onScreenShotCaptured(Bitmap bitmap, String name) {
		if (eventListener != null) {
			eventListener.onScreenShotCaptured(bitmap, name);
		}
	}

	@Override
	public void onSearchedUserListResponse(String connectionID, String resultData, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onSearchedUserListResponse(resultData, payload, payloadLength);
		}
	}

	@Override
	public void onSendChatMessageResponse(String connectionID, String mediaSessionID, String messageID,
			String sentTime, String unreadCount, String serverMessageID, byte[] payload, int offset, int payloadLength) {
		
		if (eventListener != null) {
			eventListener.onSendChatMessageResponse(mediaSessionID, messageID, sentTime,
					unreadCount, serverMessageID, payload, payloadLength);
		}
	}

	@Override
	public void onSendCustomMessageResponse(String connectionID, String requestTypeID, byte[] payload, int offset, int payloadLength) {
		// Handles the replies to this client's own "initialt.av" requests by API name. SDP answers
		// go to receiveRemoteDescription, and load replies update or tear down the session. Stop
		// replies close RTC after informing the listener, while play, seek and pause replies are
		// only relayed. Replies to other request types go to the listener unchanged.
		Logger.debug(logTag, "onSendCustomMessageResponse requestTypeId : " + requestTypeID + ", customData : " + StringUtil.customData(payload));
		
		if (requestTypeID.equals("initialt.av")) {
			TCAResponseJson responseJson = TCAJson.parseResponseJson(StringUtil.customData(payload));
			
			if (responseJson.getApiName().equals("sdp")) {
				receiveRemoteDescription(responseJson);
				
			} else if (responseJson.getApiName().equals("load")) {
				// A successful load stores the decoded media server URI and marks the session
				// requested, the state that setVideoView and handleError rely on. A failed load
				// drops the session so another load can start.
				if (responseJson.getErrorCode().equals("")) {
					if (mediaInfo != null) {
						mediaInfo.setMediaServerInfo(StringUtil.decodeBase64(responseJson.getDataValue("mediaServerUri")));
						mediaInfo.setIsRequest(MediaInfo.MEDIA_INFO_REQUESTED);
					}
				} else {
					clearMediaInfo();
					rtcDisconnect();
				}
				
				if (eventListener != null) {
					eventListener.onResponseLoadContent(responseJson.getRequestID(), responseJson.getErrorCode(), responseJson.getErrorMessage());
				}
			} else if (responseJson.getApiName().equals("play")) {
				if (eventListener != null) {
					eventListener.onResponsePlay(responseJson.getRequestID(), responseJson.getErrorCode(), responseJson.getErrorMessage());
				}
			} else if (responseJson.getApiName().equals("stop")) {
				if (eventListener != null) {
					eventListener.onResponseStop(responseJson.getRequestID(), responseJson.getErrorCode(), responseJson.getErrorMessage());
				}
				
				// stop already tore down locally before sending, so this repeat call only clears
				// the candidate queue and resets the media defaults.
				rtcDisconnect();
			} else if (responseJson.getApiName().equals("seek")) {
				if (eventListener != null) {
					eventListener.onResponseSeek(responseJson.getRequestID(), responseJson.getErrorCode(), responseJson.getErrorMessage());
				}
			} else if (responseJson.getApiName().equals("pause")) {
				if (eventListener != null) {
					eventListener.onResponsePause(responseJson.getRequestID(), responseJson.getErrorCode(), responseJson.getErrorMessage());
				}
			}
		} else {
			if (eventListener != null) {
				eventListener.onSendCustomMessageResponse(requestTypeID, payload, payloadLength);
			}
		}
	}

	@Override
	public void onSendNotificationMessageResponse(String connectionID, String notificationID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onSendNotificationMessageResponse(notificationID, payload, payloadLength);
		}
	}

	@Override
	public void onSetPushTokenResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onSetPushTokenResponse(payload, payloadLength);
		}
	}

	@Override
	public void onStatUpdated(String stats) {
		if (eventListener != null) {
			eventListener.onStatsUpdated(stats);
		}
	}

	@Override
	public void onUpdateContactGroupNameResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUpdateContactGroupNameResponse(payload, payloadLength);
		}
	}

	@Override
	public void onUpdateContactResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUpdateContactResponse(payload, payloadLength);
		}
	}

	@Override
	public void onUpdatePresenceResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUpdatePresenceResponse(payload, payloadLength);
		}
	}

	@Override
	public void onUpdateUserProfileResponse(String connectionID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUpdateUserProfileResponse(payload, payloadLength);
		}
	}

	@Override
	public void onUploadFileCompleted(String connectionID, int fileCategoryID, String fileTransferID, String userID,	int fileSize, 
			String fileName, String additionalInfo1, String additionalInfo2, String additionalInfo3) {
		if (eventListener != null) {
			eventListener.onUploadFileCompleted(fileCategoryID, fileTransferID, userID, fileSize, fileName, additionalInfo1, additionalInfo2, additionalInfo3);
		}
	}

	@Override
	public void onUploadFileResponse(String connectionID, String contentID) {
		if (eventListener != null) {
			eventListener.onUploadFileResponse(contentID);
		}
	}

	@Override
	public void onUploadFileStatusUpdated(String connectionID, String contentID, int uploadedSize) {
		if (eventListener != null) {
			eventListener.onUploadFileStatusUpdated(contentID, uploadedSize);
		}
	}

	@Override
	public void onUserProfileUpdatedReceived(String connectionID, String userID, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUserProfileUpdatedReceived(userID, payload, payloadLength);
		}
	}

	@Override
	public void onUserPropertiesResponse(String connectionID, String properties, byte[] payload, int offset, int payloadLength) {
		if (eventListener != null) {
			eventListener.onUserPropertiesResponse(properties, payload, payloadLength);
		}
	}

	/**
	 * 컨텐츠 일시정지 요청
	 * @param contentID
	 * @return
	 */
	public boolean pause(String contentID) {
		boolean sendResult = false;
		// The local variable shadows the field, so the command uses the session stored for this
		// content ID; an unknown ID returns false without sending. The message goes to the user's
		// own ID over "initialt.av".
		MediaInfo mediaInfo = (MediaInfo) mediaInfoMap.get(contentID);
		
		if (mediaInfo != null) {
			byte[] customData = TCAJson.makeContentJson(contentID, "pause", mediaInfo.getMediaID(), mediaInfo.getMediaType()).getBytes();
			Logger.debug(logTag, "pause customData : " + StringUtil.customData(customData));
			sendResult = sendCustomMessage(userId, "initialt.av", customData, customData.length);
		}
		
		return sendResult;
	}

	/**
	 * 컨텐츠 재생 요청
	 * @param contentID
	 * @return
	 */
	public boolean play(String contentID) {
		
		boolean sendResult = false;
		// Same lookup and addressing as pause; the reply is relayed through onResponsePlay.
		MediaInfo mediaInfo = (MediaInfo) mediaInfoMap.get(contentID);
		
		if (mediaInfo != null) {
			byte[] customData = TCAJson.makeContentJson(contentID, "play", mediaInfo.getMediaID(), mediaInfo.getMediaType()).getBytes();
			Logger.debug(logTag, "play customData : " + StringUtil.customData(customData));
			sendResult = sendCustomMessage(userId, "initialt.av", customData, customData.length);
		}
		
		return sendResult;
	}

	/**
	 * invited 상태에 있는 채팅방 또는 개별영상통화에 대한 초대 거절 시 호출
	 * @param mediaSessionID
	 * @param type
	 * @param reason
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean rejectChat(String mediaSessionID, int type, int reason, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		// Local teardown comes before the request, and the LSMP call takes reason before type.
		if (lsmpClient != null) {
			if (isCurrentMedia(mediaSessionID)) {
				clearMediaInfo();
				rtcDisconnect();
			}
			
			ret = lsmpClient.rejectChat(mediaSessionID, reason, type, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 푸시 요청
	 * @param mediaSessionID
	 * @param chatType
	 * @param userID
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean ring(String mediaSessionID, int chatType, String userID, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			// The LSMP call takes the target userID first and mediaSessionID third.
			ret = lsmpClient.ring(userID, chatType, mediaSessionID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 검색
	 * @param clause
	 * @param parameter
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean searchUser(int clause, String parameter, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		if (lsmpClient != null) {
			ret = lsmpClient.searchUser(clause, parameter, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 컨텐츠 seek 요청
	 * @param contentID
	 * @param position
	 * @return
	 */
	public boolean seek(String contentID, long position) {
		boolean sendResult = false;
		// Works like play, with the position added to the JSON and passed through as given.
		MediaInfo mediaInfo = (MediaInfo) mediaInfoMap.get(contentID);
		
		if (mediaInfo != null) {
			byte[] customData = TCAJson.makeContentJson(contentID, "seek", mediaInfo.getMediaID(), 
					mediaInfo.getMediaType(), position).getBytes();
			Logger.debug(logTag, "seek customData : " + StringUtil.customData(customData));
			sendResult = sendCustomMessage(userId, "initialt.av", customData, customData.length);
		}
			
		return sendResult;
	}

	/**
	 * 서버 or 클라이언트로 실데이터 전송
	 * @param userID
	 * @param customData
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean sendC2SCustomMessage(String userID, String customData, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.sendC2SCustomMessage(userID, customData, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 채팅 메시지 전송 요청
	 * @param mediaSessionID
	 * @param messageTypeID
	 * @param sender
	 * @param sdkMessageID
	 * @param isHeaderEncrypted
	 * @param messageEncodingType
	 * @param contentType
	 * @param content
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean sendChatMessage(String mediaSessionID, int messageTypeID, String sender, String sdkMessageID, int isHeaderEncrypted, 
			String messageEncodingType, String contentType, String content, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.sendChatMessage(mediaSessionID, messageTypeID, sender, sdkMessageID, isHeaderEncrypted, messageEncodingType,
					contentType, content, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 커스텀 메시지 전송 요청
	 * @param receiverID
	 * @param requestTypeID
	 * @param customData
	 * @param payloadLength
	 * @return
	 */
	public boolean sendCustomMessage(String receiverID, String requestTypeID, byte[] customData, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			
			// customData is sent from offset 0 for payloadLength bytes; the content commands pass
			// the whole array.
			ret = lsmpClient.sendCustomMessage(receiverID, requestTypeID, customData, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 노티피케이션 메시지 전송 요청
	 * @param userID
	 * @param notificationType
	 * @param sdkMessageID
	 * @param content
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean sendNotificationMessage(String userID, int notificationType, String sdkMessageID, String content, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			// The LSMP call takes content before sdkMessageID, reversing this method's order.
			ret = lsmpClient.sendNotificationMessage(userID, notificationType, content, sdkMessageID, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 오디오 off/on
	 * @param on
	 */
	public void setAudioCaptureOn(boolean on) {
		// Acts on the live controller at once and does nothing without one. setAudioEnable instead
		// stores a flag that is applied at the next setVideoView.
		if (rtcController != null) {
			rtcController.setAudioCaptureOn(on);
		}
	}
	
	public void setAudioEnable(boolean on) {
		audioEnabled = on;
	}
	
	/**
	 * 카메라위치 설정
	 * @param type 0: 후면
	 */
	public void setCameraType(int type) {
		// Only stored here; setVideoView reads it, mapping 0 to the back camera and any other
		// value to the front.
		cameraType = type;
	}

	/**
	 * 네트워크 접속 타임아웃 시간 설정
	 * @param timeout
	 */
	public void setConnectTimeOut(int timeout) {
		if (lsmpClient != null) {
			lsmpClient.setSocketConnectionTimeout(timeout);
		}
	}

	/**
	 * GPS정보 설정
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public boolean setGeoLocation(double latitude, double longitude) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.setGeoLocation(latitude, longitude);
		}
		return ret;
	}
	
	/**
	 * log 설정
	 * @param level
	 */
	public void setLogLevel(int level) {
		// Applies the level to this library's logger and to the LSMP client; setVideoView passes
		// the logger level on to the RTC controller.
		Logger.setLogLevel(level);
		if (lsmpClient != null)
		lsmpClient.setLoglevel(level);
	}

	public void setOrientation(int orientation) {
		// Takes effect in the next SDP or camera-switch message; rtcDisconnect resets it to 1.
		this.orientation = orientation;
	}
	
	/**
	 * 푸시 설정
	 * @param pushKey
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean setPushToken(String pushKey, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.setPushToken(pushKey, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * server id/port 설정
	 * @param ip
	 * @param port
	 * @param isSSL
	 */
	public void setServerInfo(String ip, int port, boolean isSSL) {
		if (lsmpClient != null) {
			lsmpClient.setServerInfo(ip, port, isSSL);
		}
	}

	/**
	 * 소켓 SO 타임아웃 시간 설정
	 * @param timeout
	 */
	public void setSoTimeOut(int timeout) {
		if (lsmpClient != null) {
			lsmpClient.setSocketSoTimeout(timeout);
		}
	}

	/**
	 * 사용자 패스워드 암호화 사용여부 설정
	 * @param encrypt
	 */
	public void setUserPwdEncrypt(boolean encrypt) {
		if (lsmpClient != null) {
			lsmpClient.setUserPwdEncrypt(encrypt);
		}
	}

	/**
	 * 비디오 off/on
	 * @param on
	 */
	public void setVideoCaptureOn(boolean on) {
		if (rtcController != null) {
			rtcController.setVideoCaptureOn(on);
		}
	}
	
	public void setVideoEnable(boolean on) {
		videoEnabled = on;
	}

	/**
	 * 비디오 frameRate 최대 설정
	 * @param Fps
	 */
	public void setVideoFrameRateMax(int Fps) {
		// Values are passed to VideoFormat as given at the next setVideoView; the running session
		// keeps its format.
		videoFrameRateMax = Fps;
	}

	/**
	 * 비디오 frameRate 최소 설정
	 * @param Fps
	 */
	public void setVideoFrameRateMin(int Fps) {
		videoFrameRateMin = Fps;
	}

	/**
	 * 비디오 height 최대 설정
	 * @param height
	 */
	public void setVideoHeightMax(int height) {
		videoHeightMax = height;
	}

	/**
	 * 비디오 height 최소 설정
	 * @param height
	 */
	public void setVideoHeightMin(int height) {
		videoHeightMin = height;
	}
	
	/**
	 * remote/local video renderer 설정 및 rtc 연결
	 * @param mediaSessionId
	 * @param local
	 * @param remote
	 * @return
	 */
	public boolean setVideoView(String mediaSessionId, SurfaceViewRenderer local, SurfaceViewRenderer remote) {
		// Builds and connects the RTC side for the current session; call it after the accept or
		// load reply has set the media server info. It creates a controller if needed, rebuilds
		// the ICE servers and builds video and codec settings from the stored fields. It then
		// initializes the controller with the session's client type and renderers and returns
		// connectRtc's result. Without a session it returns false, though the controller created
		// here remains.
		Logger.debug("TCAClient", "setVideoView mediaSessionId=" + mediaSessionId + ", userId=" + userId);
		
		boolean ret = false;
		
		if (rtcController == null) {
			rtcController = new TBlockRtcController(this);
		}
		
		rtcController.setLoggerLevel(Logger.getLoggerLevel());
		
		if (mediaInfo != null) {
			localRenderer = local;
			remoteRenderer = remote;
			
			// An empty server info keeps the previous ICE list; connectRtc also refills the list
			// from the session if it is empty.
			if (!mediaInfo.getMediaServerInfo().equals("")) {
				setIceServerList(mediaInfo.getMediaServerInfo());
			}
			
			VideoFormat videoFormat = new VideoFormat(videoWidthMax, videoHeightMax, videoWidthMin, videoHeightMin, ImageFormat.NV21, videoFrameRateMax, videoFrameRateMin);
			// cameraType 0 selects the back camera, and every other value selects the front one.
			CameraType rtcCameraType = (cameraType == 0) ? CameraType.BACK : CameraType.FRONT;
			TBlockRtcMediaConfiguration mediaConfiguration = new TBlockRtcMediaConfiguration(RendererType.OPENGLES, AudioCodec.OPUS, 0, 0, 
					-1, VideoCodec.H264, 0, 30, videoFormat, rtcCameraType);
			rtcController.setVideoEnable(videoEnabled);
			rtcController.setAudioEnable(audioEnabled);
			
	
			
			rtcController.initialize(mediaInfo.getRtcClientType(), mediaConfiguration, iceServers, context, userId, localRenderer, appId, licenseKey);
			// The flag must be set before connectRtc, because its drain loop stops at the first
			// queued candidate while rtcInitialized is false.
			rtcInitialized = true;
			ret = connectRtc();	
		}
		
		return ret;
	}

	/**
	 * 비디오 width 최대 설정
	 * @param width
	 */
	public void setVideoWidthMax(int width) {
		videoWidthMax = width;
	}

	/**
	 * 비디오 width 최소 설정
	 * @param width
	 */
	public void setVideoWidthMin(int width) {
		videoWidthMin = width;
	}

	/**
	 * 컨텐츠 정지 요청
	 * @param contentID
	 * @return
	 */
	public boolean stop(String contentID) {
		boolean sendResult = false;
		MediaInfo mediaInfo = (MediaInfo) mediaInfoMap.get(contentID);
		
		if (mediaInfo != null) {
			// The stop JSON is built before clearMediaInfo runs. The session stored for a loaded
			// content can be the same object as the current mediaInfo, and Clear is called on that
			// object.
			byte[] customData = TCAJson.makeContentJson(contentID, "stop", mediaInfo.getMediaID(), 
					mediaInfo.getServiceType(),	mediaInfo.getMediaType(), userId).getBytes();
			Logger.debug(logTag, "stop customData : " + StringUtil.customData(customData));
			
			mediaInfoMap.remove(contentID);
			
			// Whatever session is current gets torn down before the stop request is sent, not only
			// the one for this content ID. The reply later triggers rtcDisconnect again.
			if (this.mediaInfo != null) {
				clearMediaInfo();
				rtcDisconnect();
			}
			
			sendResult = sendCustomMessage(userId, "initialt.av", customData, customData.length);
		}
		
		return sendResult;
	}

	/*
	 * 카메라 전환
	 */
	public void switchCamera() {
		// Does nothing without a controller. Otherwise it switches the physical camera and flips
		// cameraType (1 becomes 0, any other value becomes 1). During a session it also tells the
		// other side with a rotate message that carries the current sequence number without
		// advancing it.
		if (rtcController != null) {
			rtcController.switchCamera();
			
			if (cameraType == 1) {
				cameraType = 0;
			} else {
				cameraType = 1;
			}
			
			byte[] customData = null;
			
			if (mediaInfo != null) {
				customData = TCAJson.makeRotateJson(candidateSequence, mediaInfo.getMediaType(), 
						mediaInfo.getMediaID(), orientation, cameraType, userId).getBytes();
			}
			
			if (customData != null) {
				Logger.debug(logTag, "switchCamera customData : " + StringUtil.customData(customData));
				sendCustomMessage(userId, "initialt.av", customData, customData.length);
			}
		}
	}

	/**
	 * release resources
	 */
	public void uninitialize() {
		// Drops the listener first, so no events are relayed from here on. It then clears the
		// session, closes RTC, drops the controller even if it was never initialized, shuts down
		// the LSMP client and resets the app ID and license key. userId and mediaInfoMap are left
		// as they are.
		if (eventListener != null) {
			eventListener = null;
		}
		
		clearMediaInfo();
		rtcDisconnect();
		
		if (rtcController != null) {
			rtcController = null;
		}
		
		if (lsmpClient != null) {
			lsmpClient.uninitialize();
		}
		
		appId = "";
		licenseKey = "";
	}


	/**
	 * 사용자 연락처 정보 업데이트 요청
	 * @param userID
	 * @param groupID
	 * @param addFavorite
	 * @param contactName
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean updateContact(String userID, String groupID, int addFavorite, String contactName, byte[] payload, int payloadLength) {
		boolean ret = false;
		
		// A null group is sent as an empty string, as in addContact.
		if (groupID == null) {
			groupID = "";
		}
		if (lsmpClient != null) {
			ret = lsmpClient.updateContact(userID, groupID, addFavorite, contactName, payload, 0, payloadLength);
		}
		
		return ret;
	}

	/**
	 * 사용자 연락처 그룹 이름 수정 요청
	 * @param contactGroupID
	 * @param contactGroupName
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean updateContactGroupName(String contactGroupID, String contactGroupName, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.updateContactGroupName(contactGroupID, contactGroupName, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 상태 정보(온/오프) 업데이트 요청
	 * @param ShowOffline
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean updatePresence(int ShowOffline, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.updatePresence(ShowOffline, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 사용자 프로필 업데이트 요청
	 * @param profilePhotoURL
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean updateUserProfile(String profilePhotoURL, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.updateUserProfile(profilePhotoURL, payload, 0, payloadLength);
		}
		return ret;
	}

	/**
	 * 파일 업로드 요청
	 * @param contentType
	 * @param contentID
	 * @param contentCode
	 * @param fileID
	 * @param fileName
	 * @param filePath
	 * @return
	 */
	public boolean uploadFile(int contentType, String contentID, String contentCode, String fileID, String fileName, String filePath) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.uploadFile(contentType, contentID, contentCode, fileID, fileName, filePath);
		}
		return ret;
	}

	/**
	 * 사용자 속성값 세팅
	 * @param extraProperty
	 * @param extraParameters
	 * @param reserved
	 * @param payload
	 * @param payloadLength
	 * @return
	 */
	public boolean userProperties(String extraProperty, String extraParameters, String reserved, byte[] payload, int payloadLength) {
		boolean ret = false;
		if (lsmpClient != null) {
			ret = lsmpClient.userProperties(extraProperty, extraParameters, reserved, payload, 0, payloadLength);
		}
		return ret;
	}
}
