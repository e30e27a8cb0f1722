/*
 * Every Observer and SdpObserver callback runs synchronously inside the calling method, whereas
 * WebRTC delivers them later from its signaling thread.
 */
package org.webrtc;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for WebRTC's PeerConnection (no native engine, no media flows). Offers and answers get
 * an audio and/or video section from the local streams' tracks and the receive constraints (or the
 * remote offer). Setting the local description announces one host candidate per section; setting
 * a remote description that sends media raises onAddStream with its tracks. ICE counts as
 * connected once both descriptions and a remote candidate (added or as an a=candidate line) exist.
 */
public class PeerConnection {
	public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

	public enum IceGatheringState { NEW, GATHERING, COMPLETE }

	public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

	public enum TcpCandidatePolicy { ENABLED, DISABLED }

	public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

	public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

	public enum KeyType { RSA, ECDSA }

	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceConnectionReceivingChange(boolean receiving);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onIceCandidatesRemoved(IceCandidate[] candidates);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();
	}

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}
	}

	public static class RTCConfiguration {
		public List<IceServer> iceServers;
		public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
		public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
		public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
		public KeyType keyType = KeyType.ECDSA;

		public RTCConfiguration(List<IceServer> iceServers) {
			this.iceServers = iceServers;
		}
	}

	private final Observer observer;
	private final LinkedList<MediaStream> localStreams = new LinkedList<MediaStream>();
	private final LinkedList<String> remoteCandidates = new LinkedList<String>();
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private MediaStream remoteStream;
	private IceConnectionState iceState = IceConnectionState.NEW;

	PeerConnection(Observer observer) {
		this.observer = observer;
	}

	/** Each media kind in the SDP with its direction (sendrecv when none is given). */
	private static Map<String, String> sections(String sdp) {
		Map<String, String> kinds = new LinkedHashMap<String, String>();
		String kind = null;
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("m=")) {
				kind = line.substring(2).split(" ")[0];
				kinds.put(kind, "sendrecv");
			} else if (kind != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
				kinds.put(kind, line.substring(2));
			}
		}
		return kinds;
	}

	private boolean hasLocalTrack(String kind) {
		for (MediaStream stream : localStreams) {
			if (!(kind.equals("audio") ? stream.audioTracks : stream.videoTracks).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private String section(String kind, boolean send, boolean recv) {
		boolean audio = kind.equals("audio");
		StringBuilder m = new StringBuilder("m=" + kind + (audio ? " 9 UDP/TLS/RTP/SAVPF 111 103 0" : " 9 UDP/TLS/RTP/SAVPF 96 98 100"));
		m.append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(kind).append("\r\na=rtcp-mux\r\na=");
		m.append(send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive")).append("\r\n");
		m.append(audio ? "a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\na=rtpmap:0 PCMU/8000\r\n"
				: "a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:100 H264/90000\r\n");
		for (MediaStream stream : send ? localStreams : new LinkedList<MediaStream>()) {
			for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
				m.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
			}
		}
		return m.toString();
	}

	private String header() {
		return "v=0\r\no=- " + Math.abs((long) hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
	}

	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		StringBuilder sdp = new StringBuilder(header());
		for (String kind : new String[] { "audio", "video" }) {
			boolean recv = "true".equals(constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo"));
			if (hasLocalTrack(kind) || recv) {
				sdp.append(section(kind, hasLocalTrack(kind), recv));
			}
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
	}

	public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
			sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
			return;
		}
		StringBuilder sdp = new StringBuilder(header());
		for (Map.Entry<String, String> offered : sections(remoteDescription.description).entrySet()) {
			String direction = offered.getValue();
			boolean send = hasLocalTrack(offered.getKey()) && (direction.equals("sendrecv") || direction.equals("recvonly"));
			sdp.append(section(offered.getKey(), send, direction.equals("sendrecv") || direction.equals("sendonly")));
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		localDescription = sdp;
		sdpObserver.onSetSuccess();
		observer.onIceGatheringChange(IceGatheringState.GATHERING);
		int index = 0;
		for (String kind : sections(sdp.description).keySet()) {
			observer.onIceCandidate(new IceCandidate(kind, index++, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
		}
		observer.onIceGatheringChange(IceGatheringState.COMPLETE);
		checkIce();
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		remoteDescription = sdp;
		for (String line : sdp.description.split("\r?\n")) {
			if (line.startsWith("a=candidate:")) {
				remoteCandidates.add(line.substring(2));
			}
		}
		sdpObserver.onSetSuccess();
		if (remoteStream == null) {
			MediaStream stream = new MediaStream("remote");
			for (Map.Entry<String, String> section : sections(sdp.description).entrySet()) {
				if (section.getValue().equals("sendrecv") || section.getValue().equals("sendonly")) {
					if (section.getKey().equals("audio")) {
						stream.addTrack(new AudioTrack("remote-audio"));
					} else if (section.getKey().equals("video")) {
						stream.addTrack(new VideoTrack("remote-video", null));
					}
				}
			}
			if (stream.audioTracks.size() + stream.videoTracks.size() > 0) {
				remoteStream = stream;
				observer.onAddStream(stream);
			}
		}
		checkIce();
	}

	private void checkIce() {
		if (iceState == IceConnectionState.NEW && localDescription != null && remoteDescription != null && !remoteCandidates.isEmpty()) {
			iceState = IceConnectionState.CHECKING;
			observer.onIceConnectionChange(iceState);
			iceState = IceConnectionState.CONNECTED;
			observer.onIceConnectionChange(iceState);
		}
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	/**
	 * Always accepts the candidate and returns true, even before any remote description is set,
	 * when WebRTC's addIceCandidate fails.
	 */
	public boolean addIceCandidate(IceCandidate candidate) {
		remoteCandidates.add(candidate.sdp);
		checkIce();
		return true;
	}

	public boolean removeIceCandidates(IceCandidate[] candidates) {
		for (IceCandidate candidate : candidates) {
			remoteCandidates.remove(candidate.sdp);
		}
		return true;
	}

	public boolean addStream(MediaStream stream) {
		return localStreams.add(stream);
	}

	public void removeStream(MediaStream stream) {
		localStreams.remove(stream);
	}

	/**
	 * Legacy stats: an ssrc report per local (send) and remote (recv) video track and a VideoBwe
	 * report. Frame sizes are the capture format; nothing is encoded, so byte counts and bandwidths
	 * are 0.
	 */
	public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
		// The track argument is ignored and all reports are given, whereas WebRTC limits them to
		// that track when it is not null.
		LinkedList<StatsReport> reports = new LinkedList<StatsReport>();
		double now = System.currentTimeMillis();
		for (MediaStream stream : localStreams) {
			for (VideoTrack videoTrack : stream.videoTracks) {
				Camera1Enumerator.Capturer capturer = (Camera1Enumerator.Capturer) videoTrack.source.capturer;
				boolean on = capturer.capturing;
				reports.add(new StatsReport("ssrc_" + reports.size() + "_send", "ssrc", now, new StatsReport.Value[] {
						new StatsReport.Value("mediaType", "video"), new StatsReport.Value("bytesSent", "0"),
						new StatsReport.Value("googFrameWidthSent", String.valueOf(on ? capturer.width : 0)),
						new StatsReport.Value("googFrameHeightSent", String.valueOf(on ? capturer.height : 0)),
						new StatsReport.Value("googFrameRateSent", String.valueOf(on ? capturer.framerate : 0)) }));
			}
		}
		if (remoteStream != null) {
			for (int i = 0; i < remoteStream.videoTracks.size(); i++) {
				reports.add(new StatsReport("ssrc_" + reports.size() + "_recv", "ssrc", now, new StatsReport.Value[] {
						new StatsReport.Value("mediaType", "video"), new StatsReport.Value("bytesReceived", "0"),
						new StatsReport.Value("googFrameWidthReceived", "0"), new StatsReport.Value("googFrameHeightReceived", "0"),
						new StatsReport.Value("googFrameRateReceived", "0") }));
			}
		}
		reports.add(new StatsReport("bweforvideo", "VideoBwe", now, new StatsReport.Value[] {
				new StatsReport.Value("googAvailableSendBandwidth", "0"), new StatsReport.Value("googAvailableReceiveBandwidth", "0") }));
		statsObserver.onComplete(reports.toArray(new StatsReport[0]));
		return true;
	}

	public IceConnectionState iceConnectionState() {
		return iceState;
	}

	public void close() {
		iceState = IceConnectionState.CLOSED;
	}

	/**
	 * Only empties the local stream list, whereas WebRTC's dispose also closes the connection,
	 * disposes each local stream and frees the native object.
	 */
	public void dispose() {
		localStreams.clear();
	}
}
