/*
 * Runs one channel session over a TCP socket. start connects, sends JOIN and takes the caller's
 * user id from the OK reply, then starts a receiver thread that loops in run. Each frame read is a
 * tab-separated header plus a length-prefixed body, and dispatch routes it by its first field.
 * Member and custom-message events go through the callback handler's queue; the other events call
 * listeners directly on the receiver thread. AUDIO frames go through receiveAudio into an
 * AudioDecoder feeding an AudioTrackRenderer. A LOCKED grant naming this user starts an
 * AudioCapturer. send may run on any thread and is serialised on the output stream. prepare must
 * precede start, and requests return false until start has connected.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.zalmemex.tblock.android.common.ErrorObject;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.codec.AudioDecoder;
import com.zalmemex.tblock.poa.core.AudioFrame;
import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.listener.ListenerCallbackHandler;
import com.zalmemex.tblock.poa.core.listener.OnGroupListener;
import com.zalmemex.tblock.poa.core.listener.OnGroupLockListener;
import com.zalmemex.tblock.poa.exception.PoaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The talk/listen player of one channel on the media relay. setDataSourceUri names the channel
 * (rtsp://host:port/channelId?UserID=..&UserName=..&OTP=..; the protocol is in stubs/README.md),
 * prepare and start join it with the two auth keys. Then it reports members, the talk lock,
 * messages and group calls to its listeners, captures and sends while it holds a lock, and
 * decodes and plays what the others send. Half the socket timeout without data sends a
 * keep-alive; a whole one ends the session. stop closes the connection, release the pipeline.
 */
public class PlayerController extends Controller implements Runnable {
	String applicationId;
	String licenseKey;
	/**
	 * Both keys are sent as the third and fourth fields of the JOIN frame, after the URI.
	 */
	String authKey1;
	String authKey2;
	String dataSourceUri;
	/**
	 * Parsed with Integer.parseInt when the onStarted info is built, so it must be numeric: "05"
	 * gives codec 5.
	 */
	String sendMediaCodec = "05";
	int sosModel;
	int sendFps;
	int sendAudioChannelCount = 1;
	int recvBufferingTime;
	int audioRecordSourceType = MediaRecorder.AudioSource.MIC;
	/**
	 * Also written into the SDP line of a group lock request, for example "speex/8000".
	 */
	int sendAudioSampleRate = 8000;
	/**
	 * Sent as the second field of every channel LOCK request.
	 */
	int lockTOTSec;
	/**
	 * Read timeout in milliseconds for the JOIN reply. After the join it is halved: with 60000
	 * each read waits 30 s, a PING follows one silent period, and a second silent period ends the
	 * session.
	 */
	int rtspSocketSoTimeOut = 60000;
	/**
	 * Connect timeout in milliseconds for the TCP connect in start.
	 */
	int rtspSocketConnectTimeOut = 3000;

	private Socket socket;
	private DataInputStream in;
	/**
	 * volatile because send runs on caller, receiver and capture threads. close sets it to null,
	 * which makes later sends return false.
	 */
	private volatile DataOutputStream out;
	/**
	 * Holds the body of the frame most recently read by readFrame; run passes it to dispatch right
	 * after the header.
	 */
	private byte[] body;
	/**
	 * run compares this with the current thread. stop clears it, so a thread that is shut down on
	 * purpose exits without reporting a lost connection.
	 */
	private volatile Thread receiver;
	/**
	 * Taken from the JOIN reply and compared with lock holders to decide whether this device
	 * should capture.
	 */
	private String userId;
	private ListenerCallbackHandler callbackHandler;
	private AudioDecoder decoder;
	/**
	 * decoderType and decoderRate record what the current decoder was built for; receiveAudio
	 * rebuilds the decoder when a frame differs.
	 */
	private int decoderType;
	private int decoderRate;
	private boolean muted;
	volatile boolean captureAudioEnabled = true;
	/**
	 * At most one capturer exists. stop, stopCapture and requestChannelLeave only clear this
	 * reference and do not stop its thread here.
	 */
	volatile AudioCapturer capturer;

	public PlayerController(Context context) {
		super(context);
	}

	public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
	public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
	public void setSosModel(int sosModel) { this.sosModel = sosModel; }
	public void setSendFps(int sendFps) { this.sendFps = sendFps; }
	public void setSendMediaCodec(String sendMediaCodec) { this.sendMediaCodec = sendMediaCodec; }
	public void setSendAudioChannelCount(int sendAudioChannelCount) { this.sendAudioChannelCount = sendAudioChannelCount; }
	public void setRecvBufferingTime(int recvBufferingTime) { this.recvBufferingTime = recvBufferingTime; }
	public void setAudioRecordSourceType(int audioRecordSourceType) { this.audioRecordSourceType = audioRecordSourceType; }
	public void setSendAudioSampleRate(int sendAudioSampleRate) { this.sendAudioSampleRate = sendAudioSampleRate; }
	public void setLockTOTSec(int lockTOTSec) { this.lockTOTSec = lockTOTSec; }
	public void setVADEnabled(boolean vadEnabled) { this.vadEnabled = vadEnabled; }
	public void setAuthKey1(String authKey1) { this.authKey1 = authKey1; }
	public void setAuthKey2(String authKey2) { this.authKey2 = authKey2; }
	public void setRtspSocketSoTimeOut(int rtspSocketSoTimeOut) { this.rtspSocketSoTimeOut = rtspSocketSoTimeOut; }
	public void setRtspSocketConnectTimeOut(int rtspSocketConnectTimeOut) { this.rtspSocketConnectTimeOut = rtspSocketConnectTimeOut; }
	public void setDataSourceUri(String dataSourceUri) { this.dataSourceUri = dataSourceUri; }

	public String getDataSourceUri() {
		return dataSourceUri;
	}

	/**
	 * The param map is ignored and null is returned. The callback handler built here is needed by
	 * start and by post, so calling start without prepare fails on it.
	 */
	@SuppressWarnings("rawtypes")
	public Map prepare(Map param) {
		callbackHandler = new ListenerCallbackHandler(this);
		callbackHandler.prepare(null);
		state = STATE_PREPARED;
		return null;
	}

	/**
	 * Connects and joins the channel. A refused join or a failed connection is reported to
	 * OnErrorListener and thrown.
	 */
	public synchronized void start(int position) {
		// Runs while holding the monitor, so stop and release cannot interleave with the
		// handshake.
		try {
			URI uri = new URI(dataSourceUri);
			socket = new Socket();
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort()), rtspSocketConnectTimeOut);
			socket.setSoTimeout(rtspSocketSoTimeOut);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// JOIN carries the full URI, so the relay reads the channel and user query from it.
			send(null, "JOIN", dataSourceUri, authKey1, authKey2);
			// The reply is OK with the user id in field 1, or any other first field with an error
			// code and message in fields 1 and 2.
			String[] reply = readFrame();
			if (!reply[0].equals("OK")) throw new PoaException(new ErrorObject(reply[1], reply[2]), null);
			userId = reply[1];
			socket.setSoTimeout(rtspSocketSoTimeOut / 2);
		} catch (Exception e) {
			// Closing resets socket and out, so a failed start leaves send returning false.
			close();
			// Exceptions other than PoaException, such as a bad URI, timeout or refused
			// connection, become E0031 and name the URI.
			PoaException error = e instanceof PoaException ? (PoaException) e : new PoaException(new ErrorObject("E0031", "Connect failed : " + dataSourceUri), e);
			onError(error);
			throw error;
		}
		// The state is set before the receiver thread starts, so receiveAudio accepts the first
		// AUDIO frame.
		state = STATE_STARTED;
		callbackHandler.start();
		receiver = new Thread(this, getClass().getSimpleName() + "_Thread");
		receiver.start();
		// There are no base timestamps and no video info; only the send audio settings are
		// reported.
		if (onStartedListener != null) onStartedListener.onStarted(0, 0, 0, null, new AudioInfo(Integer.parseInt(sendMediaCodec), sendAudioSampleRate, sendAudioChannelCount));
	}

	public synchronized void stop() {
		// The old state is captured first, so onStopped fires once per started session, and a
		// second stop finds IDLE.
		boolean started = state == STATE_STARTED;
		state = STATE_IDLE;
		capturer = null;
		// receiver is cleared before close. When the closed socket makes readFrame throw, run sees
		// it is no longer the receiver and exits quietly instead of reporting E0033 and calling
		// stop again.
		receiver = null;
		close();
		if (decoder != null) {
			decoder.stop();
			decoder.release();
			decoder = null;
		}
		if (callbackHandler != null) callbackHandler.stop();
		if (started && onStoppedListener != null) onStoppedListener.onStopped();
	}

	/**
	 * Only disposes the callback handler. The socket and decoder are handled by stop, which should
	 * run first.
	 */
	public synchronized void release() {
		if (callbackHandler != null) callbackHandler.release();
		callbackHandler = null;
	}

	/** Asks for the channel talk lock; the answer comes to OnChannelLockedListener. */
	public boolean requestChannelLock(String location) {
		// A null location becomes an empty field. Capture starts only when a LOCKED frame names
		// this user, not when this request is sent.
		return send(null, "LOCK", lockTOTSec, location == null ? "" : location);
	}

	public boolean requestChannelUnlock() {
		// Only channel capture (group 0) is cleared; a group-call capture keeps running.
		stopCapture(0);
		return send(null, "UNLOCK");
	}

	public boolean requestChannelLeave() {
		// Clears capture for the channel and for any group alike.
		capturer = null;
		return send(null, "LEAVE");
	}

	/** Sends a text message to the others; E0029 if it cannot be sent, E0032 if no one is there. */
	public void sendMessage(String message) {
		// The text travels as the UTF-8 body, not as a header field.
		if (!send(message.getBytes(StandardCharsets.UTF_8), "TEXT"))
			onError(new PoaException(new ErrorObject("E0029", "Message send failed"), null));
	}

	/** Sends a custom message to one user, or to all the others when receiverId is null. */
	public boolean sendCustomMessage(byte commandCode, byte[] message, String receiverId) {
		// The byte goes out as its decimal text, for example -1 as "-1", which the receiving side
		// turns back with Byte.valueOf.
		return send(message, "CUSTOM", commandCode, receiverId == null ? "" : receiverId);
	}

	/** While false, capture goes on under a lock but nothing is sent. */
	public void setCaptureAudioEnabled(boolean enabled) {
		captureAudioEnabled = enabled;
	}

	/** While muted, received audio is decoded but not played. */
	public synchronized void setMute(boolean mute) {
		// Synchronized with receiveAudio, so a decoder being swapped is never missed. A decoder
		// built while muted is paused before it starts.
		muted = mute;
		if (decoder != null) {
			if (mute) decoder.pause();
			else decoder.resume();
		}
	}

	public boolean requestCreateGroup() {
		// Every GROUP request has the same shape: action, peer id, group id, response code and
		// data. Unused fields are sent as "" or 0.
		return send(null, "GROUP", "CREATE", "", 0, 0, "");
	}

	public boolean requestInviteGroup(String calleeId, int groupId) {
		return send(null, "GROUP", "INVITE", calleeId, groupId, 0, "");
	}

	public boolean requestCancelGroup(String calleeId, int groupId) {
		return send(null, "GROUP", "CANCEL", calleeId, groupId, 0, "");
	}

	/** Answers an invitation: responseCode 200 joins the group call. */
	public boolean responseInviteGroup(String callerId, int groupId, int responseCode, String reason) {
		// A null reason becomes an empty field.
		return send(null, "GROUP", "ACK", callerId, groupId, responseCode, reason == null ? "" : reason);
	}

	public boolean requestByeGroup(int groupId) {
		// Capture is cleared only if it belongs to this group.
		stopCapture(groupId);
		return send(null, "GROUP", "BYE", "", groupId, 0, "");
	}

	public boolean requestGroupLock(int groupId, String location) {
		// This is the only GROUP request with an eighth field: the SDP line goes in the data slot
		// and the location follows it.
		return send(null, "GROUP", "LOCK", "", groupId, 0, "m=audio 0 RTP/AVP 97\r\na=rtpmap:97 speex/" + sendAudioSampleRate, location == null ? "" : location);
	}

	public boolean requestGroupUnlock(int groupId) {
		stopCapture(groupId);
		return send(null, "GROUP", "UNLOCK", "", groupId, 0, "");
	}

	public boolean requestGroupLockInfo(int groupId) {
		return send(null, "GROUP", "LOCKINFO", "", groupId, 0, "");
	}

	/**
	 * idle records one read timeout already seen without any frame arriving. The first timeout
	 * sends PING, any frame resets it, and a second timeout in a row leaves the loop.
	 */
	public void run() {
		boolean idle = false;
		try {
			while (true) {
				String[] header;
				try {
					header = readFrame();
				} catch (SocketTimeoutException e) {
					if (idle) throw e;
					idle = true;
					send(null, "PING");
					continue;
				}
				idle = false;
				try {
					// A failing frame, such as one with a bad number or missing field, is reported
					// as E0040 with its type, and the loop keeps reading.
					dispatch(header, body);
				} catch (Throwable e) {
					onError(new PoaException(new ErrorObject("E0040", "Receive failed : " + header[0]), e));
				}
			}
		} catch (Exception e) {
			// Any IOException, including the second timeout, ends the thread. It is reported only
			// while this thread is still the current receiver.
			if (receiver == Thread.currentThread()) {
				onError(new PoaException(new ErrorObject("E0033", "Connection lost"), e));
				stop();
			}
		}
	}

	/**
	 * Frame types not listed here are ignored. A missing header field or a malformed number throws
	 * into run's E0040 handler.
	 */
	private void dispatch(String[] h, byte[] body) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		switch (h[0]) {
		case "JOINED":
		case "LEFT":
			values.put("UserID", h[1]);
			values.put("UserName", h[2]);
			// JOINED and LEFT carry user id, name, member count and session id in fields 1 to 4,
			// and go through the handler queue rather than straight to a listener.
			values.put("UserCount", Integer.valueOf(h[3]));
			values.put("JoinSessionID", Integer.valueOf(h[4]));
			post(h[0].equals("JOINED") ? ListenerCallbackHandler.CALLBACK_TYPE_CHANNEL_JOINED : ListenerCallbackHandler.CALLBACK_TYPE_CHANNEL_LEAVED, values);
			break;
		case "LOCKED":
			// LOCKED carries a success flag ("1" means granted), the holder's id and name, the
			// location and the talk-time limit.
			boolean success = h[1].equals("1");
			if (success && h[2].equals(userId)) startCapture(0);
			if (onChannelLockedListener != null) onChannelLockedListener.onChannelLocked(success, h[2], h[3], h[4], Integer.parseInt(h[5]));
			break;
		case "UNLOCKED":
			if (h[1].equals(userId)) stopCapture(0);
			if (onChannelUnlockedListener != null) onChannelUnlockedListener.onChannelUnlocked(h[1], h[2]);
			break;
		case "AUDIO":
			// AUDIO carries the group id (0 for the channel), codec, sample rate and timestamp;
			// the body is the encoded payload.
			receiveAudio(Integer.parseInt(h[1]), Integer.parseInt(h[2]), Integer.parseInt(h[3]), Long.parseLong(h[4]), body);
			break;
		case "TEXT":
			if (onMessageReceivedListener != null) onMessageReceivedListener.onMessageReceived(h[1], h[2], new String(body, StandardCharsets.UTF_8));
			break;
		case "CUSTOM":
			values.put("CommandCode", Byte.valueOf(h[1]));
			values.put("CustomMessage", body);
			post(ListenerCallbackHandler.CALLBACK_TYPE_CUSTOM_MESSAGE, values);
			break;
		case "PONG":
			if (onKeepAliveReceivedListener != null) onKeepAliveReceivedListener.onKeepAliveReceived();
			break;
		case "DUPLICATED":
			if (onLeavedByDuplicatedChannelLoginListener != null) onLeavedByDuplicatedChannelLoginListener.onLeavedByDuplicatedChannelLogin();
			// stop closes the socket from this thread. The next read in run then fails while
			// receiver is null, so the loop ends without reporting E0033.
			stop();
			break;
		case "ERR":
			onError(new PoaException(new ErrorObject(h[1], h[2]), null));
			break;
		case "GROUP":
			dispatchGroup(h);
			break;
		}
	}

	/**
	 * GROUP fields are laid out as: action, a user id, a second id or name, group id, code, data,
	 * and, for LOCKED and lock info, location and time. Capture starts or stops before the
	 * listener checks, so it changes even when no listener is set.
	 */
	private void dispatchGroup(String[] h) {
		String a = h[2], b = h[3], data = h[6];
		int groupId = Integer.parseInt(h[4]), code = Integer.parseInt(h[5]);
		OnGroupListener group = onGroupListener;
		OnGroupLockListener lock = onGroupLockListener;
		if (h[1].equals("LOCKED") && a.equals(userId)) startCapture(groupId);
		if ((h[1].equals("UNLOCKED") || h[1].equals("BYE")) && a.equals(userId)) stopCapture(groupId);
		// startsWith catches LOCKED, LOCKFAIL and every other LOCK-prefixed action; the last of
		// these falls to the lock-info callback.
		if (h[1].startsWith("LOCK") || h[1].equals("UNLOCKED")) {
			if (lock == null) return;
			if (h[1].equals("LOCKED")) lock.OnLockedGroup(userId, a, b, data, h[7], h[8], groupId);
			else if (h[1].equals("LOCKFAIL")) lock.OnFailLockGroup(userId, a, b, groupId);
			else if (h[1].equals("UNLOCKED")) lock.OnUnlockedGroup(userId, a, b, groupId);
			else lock.OnResponseGroupLockInfo(userId, a, b, data, h[7], h[8], code, groupId);
			// This return keeps lock actions from reaching the group listener.
			return;
		}
		if (group == null) return;
		switch (h[1]) {
		case "CREATE": group.OnResponseCreateGroup(a, b, groupId, code, data); break;
		case "INVITE": group.OnResponseInvite(a, b, groupId, code, data); break;
		// This user is passed as the callee, and the frame's first id as the caller.
		case "INVITED": group.OnInvited(userId, a, b, groupId); break;
		case "CANCEL": group.OnReponseCancel(a, b, groupId, code, data); break;
		case "CANCELED": group.OnCanceled(a, userId, b, groupId); break;
		// The frame's data is passed as the reason, its code as the response, and an empty string
		// as tmpData.
		case "ACK": group.OnAck(userId, a, b, groupId, data, code, ""); break;
		case "NOTIFY": group.OnNotify(userId, groupId, code, a, b); break;
		case "BYE": group.OnResponseBye(a, b, groupId); break;
		}
	}

	/** Decodes and plays a received frame; a new codec or rate builds a new decoder and track. */
	private synchronized void receiveAudio(int groupId, int codec, int rate, long timestamp, byte[] data) {
		// Frames arriving after stop are dropped instead of building a new decoder.
		if (state != STATE_STARTED) return;
		// A change of codec or rate rebuilds the pipeline. For example, 8000 Hz frames followed by
		// 16000 Hz ones release the old decoder and its track and create new ones.
		if (decoder == null || codec != decoderType || rate != decoderRate) {
			if (decoder != null) {
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("encodedAudioType", codec);
			param.put("audioSampleRate", rate);
			param.put("channelConfig", AudioFormat.CHANNEL_OUT_MONO);
			// Each decoder gets its own AudioTrackRenderer, so a rebuild also replaces the
			// AudioTrack.
			AudioDecoder audioDecoder = new AudioDecoder(new AudioTrackRenderer(this), this, false);
			audioDecoder.prepare(param);
			if (muted) audioDecoder.pause();
			audioDecoder.start();
			decoder = audioDecoder;
			decoderType = codec;
			decoderRate = rate;
		}
		// Group 0 maps to origin type 1 (channel) and any other group to 2; AudioTrackRenderer
		// passes this on as originType.
		decoder.receive(data, 0, data.length, timestamp, groupId == 0 ? 1 : 2, null);
	}

	private void post(int type, HashMap<String, Object> values) {
		// The values map rides in an AudioFrame whose type field holds the callback type, so the
		// handler delivers it off the receiver thread.
		callbackHandler.queue.enqueue(new AudioFrame(values, 0, 0, type, 0, null));
	}

	private void startCapture(int groupId) {
		// A second lock grant while a capturer exists is ignored, even for a different group.
		if (capturer != null) return;
		capturer = new AudioCapturer(this, groupId);
		capturer.thread.start();
	}

	private void stopCapture(int groupId) {
		AudioCapturer current = capturer;
		// The group must match. Capture for group 7 survives requestChannelUnlock, which passes 0.
		if (current != null && current.groupId == groupId) capturer = null;
	}

	private String[] readFrame() throws IOException {
		// writeUTF framing is a 2-byte length plus modified UTF-8, then an int body length and the
		// body. The -1 limit keeps trailing empty fields, so "X\ta\t" splits into three and the
		// field indices stay fixed.
		String[] header = in.readUTF().split("\t", -1);
		body = new byte[in.readInt()];
		in.readFully(body);
		return header;
	}

	/** Writes one frame: the header fields joined by tabs, then the body (none when null). */
	boolean send(byte[] data, Object... fields) {
		// out is copied once, so a concurrent close that nulls the field cannot fail this call
		// halfway. fields must hold at least one element.
		DataOutputStream stream = out;
		if (stream == null) return false;
		StringBuilder header = new StringBuilder(String.valueOf(fields[0]));
		for (int i = 1; i < fields.length; i++) header.append('\t').append(fields[i]);
		try {
			// Locking the stream keeps the header, length and body of one frame together when the
			// caller, receiver and capture threads send at once.
			synchronized (stream) {
				// A header longer than 65535 encoded bytes makes writeUTF throw an IOException, so
				// the call returns false.
				stream.writeUTF(header.toString());
				stream.writeInt(data == null ? 0 : data.length);
				if (data != null) stream.write(data);
				stream.flush();
			}
			return true;
		} catch (IOException e) {
			if (Logger.isWarnEnabled()) Logger.warn(getClass().getSimpleName(), "send failed : " + fields[0] + " : " + e.getMessage());
			return false;
		}
	}

	private void close() {
		try {
			// Closing the socket also makes a read blocked in run throw, which is how stop ends
			// the receiver loop.
			if (socket != null) socket.close();
		} catch (IOException e) {
			if (Logger.isWarnEnabled()) Logger.warn(getClass().getSimpleName(), "close : " + e.getMessage());
		}
		socket = null;
		out = null;
	}
}
