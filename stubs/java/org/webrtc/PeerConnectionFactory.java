package org.webrtc;

import android.content.Context;

/**
 * Stand-in for WebRTC's PeerConnectionFactory (no native engine): makes the stand-in peer
 * connections, streams, sources and tracks.
 */
public class PeerConnectionFactory {
	public static class Options {
		public int networkIgnoreMask;
	}

	public static void initializeFieldTrials(String fieldTrialsInitString) {
	}

	/**
	 * Returns true and sets nothing up, whereas in WebRTC this call initializes the native
	 * engine's Android globals before any factory is made.
	 */
	public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio, boolean initializeVideo, boolean videoHwAcceleration) {
		return true;
	}

	public PeerConnectionFactory(Options options) {
	}

	public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints, PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public VideoSource createVideoSource(VideoCapturer capturer) {
		return new VideoSource(capturer);
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id, source);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}

	public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
	}

	public void dispose() {
	}
}
