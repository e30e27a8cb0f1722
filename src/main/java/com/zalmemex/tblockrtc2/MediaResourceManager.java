/*
 * Owns the local WebRTC media for a peer: it builds peer-connection, video and audio constraints
 * from the connection parameters, opens a front or back camera, and adds video and audio tracks to
 * one local stream. createMediaConstraints must run before initLocalMedia, since the audio source
 * uses audioConstraints. initLocalMedia must open a camera before the camera queries, which use
 * the enumerator it stores. Enabling, renderer attachment, restarts and camera switches are queued
 * as tasks on the LooperExecutor, each given this manager so it can use the package-private
 * capturer, source and track fields.
 */
package com.zalmemex.tblockrtc2;

import android.content.Context;

import com.zalmemex.tblockrtc2.util.Logger;
import com.zalmemex.tblockrtc2.util.LooperExecutor;

import java.util.HashMap;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class MediaResourceManager {
	/**
	 * IDs for the local tracks; the stream itself is labelled "ARDAMS".
	 */
	public final static String VIDEO_TRACK_ID = "ARDAMSv0";
	public final static String AUDIO_TRACK_ID = "ARDAMSa0";

	TBlockRtcPeer.TBlockRtcPeerConnectionParameters connectionParameters;
	private MediaConstraints audioConstraints;
	private MediaConstraints videoConstraints;
	private MediaConstraints pcConstraints;
	/**
	 * Incremented in findCapturer for each front or back facing device and never reset, so
	 * repeated lookups add up.
	 */
	int cameraCount;
	private CameraEnumerator cameraEnumerator;
	boolean videoEnabled;
	boolean audioEnabled;
	HashMap remoteStreams;
	HashMap remoteRenderers;
	HashMap remoteTracks;

	private LooperExecutor executor;
	VideoCapturer videoCapturer;
	private MediaStream localStream;
	VideoSource videoSource;
	private AudioSource audioSource;
	VideoTrack videoTrack;
	AudioTrack audioTrack;
	/**
	 * Starts true; stopVideoCapture acts only while it is false and then sets it true again.
	 */
	boolean videoStopped = true;
	/**
	 * False only between createAudioTrack and disposeAudio, so each created source is disposed at
	 * most once.
	 */
	private boolean audioDisposed = true;
	private TBlockRtcMediaConfiguration.CameraType cameraType = TBlockRtcMediaConfiguration.CameraType.FRONT;
	private PeerConnectionFactory factory;
	private VideoRenderer.Callbacks localRenderer;

	/**
	 * Uses Camera2 when supported, else Camera1. The enumerator is stored even when no capturer is
	 * found, so later camera queries still have one.
	 */
	private VideoCapturer createCapturer(Context context, TBlockRtcMediaConfiguration.CameraType requestedType) {
		CameraEnumerator enumerator;
		if(Camera2Enumerator.isSupported(context))
		{
			enumerator = new Camera2Enumerator(context);
		}
		else {
			enumerator = new Camera1Enumerator(true);
		}
		final VideoCapturer videoCapturer = findCapturer(enumerator,requestedType);
		cameraEnumerator = enumerator;
		if (videoCapturer == null) {
			Logger.e("MediaResourceManager", "Failed open camera");
			return null;
		}
		return videoCapturer;
	}

	/**
	 * Stores each facing's device name in the shared CameraType constants, with the last device of
	 * a facing winning. It then opens the back camera for a BACK request and the front one
	 * otherwise. One front and one back device give cameraCount 2, and BACK opens the back device.
	 * Returns null with no front or back device, or when the enumerator throws
	 * IllegalArgumentException.
	 */
	private VideoCapturer findCapturer(CameraEnumerator enumerator,
													   TBlockRtcMediaConfiguration.CameraType requestedType) {

		try {
			// Record the device names of the front and back facing cameras
			for (String deviceName : enumerator.getDeviceNames()) {
				if (enumerator.isFrontFacing(deviceName)) {
					TBlockRtcMediaConfiguration.CameraType.FRONT.setName(deviceName);
					cameraCount++;
				}
				else if(enumerator.isBackFacing(deviceName)){
					TBlockRtcMediaConfiguration.CameraType.BACK.setName(deviceName);
					cameraCount++;
				}
			}

			VideoCapturer videoCapturer = null;

			if(cameraCount > 0) {
				videoCapturer = (requestedType == TBlockRtcMediaConfiguration.CameraType.BACK)
						?    enumerator.createCapturer( TBlockRtcMediaConfiguration.CameraType.BACK.getName(), null)
						:    enumerator.createCapturer( TBlockRtcMediaConfiguration.CameraType.FRONT.getName(), null);

			}
			return videoCapturer;
		}
		catch(IllegalArgumentException e) {
		}

		return null;
	}

	/**
	 * Audio and video start enabled; the local stream stays null until initLocalMedia.
	 */
	MediaResourceManager(final TBlockRtcPeer.TBlockRtcPeerConnectionParameters connectionParameters
			, LooperExecutor executor, PeerConnectionFactory factory) {
		this.connectionParameters = connectionParameters;
		this.localStream = null;
		this.executor = executor;
		this.factory = factory;
		this.audioEnabled = true;
		this.videoEnabled = true;
		this.remoteStreams = new HashMap();
		this.remoteRenderers = new HashMap();
		this.remoteTracks = new HashMap();
	}

	/**
	 * Source and track are kept in fields so close and the queued tasks can reach them; the track
	 * starts in the current videoEnabled state.
	 */
	private VideoTrack createVideoTrack(VideoCapturer capturer){
		videoSource = factory.createVideoSource(capturer);
		videoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
		videoTrack.setEnabled(videoEnabled);
		if(localRenderer != null)
			videoTrack.addRenderer(new VideoRenderer(localRenderer));
		return videoTrack;
	}

	/**
	 * Clearing audioDisposed lets disposeAudio release this source and track.
	 */
	private AudioTrack createAudioTrack(){
		audioSource = factory.createAudioSource(audioConstraints);
		audioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
		audioDisposed = false;
		return audioTrack;
	}

	void createMediaConstraints() {
		Logger.d( "MediaResourceManager", "createMediaConstraints(), videoCallEnabled = " + connectionParameters.videoCallEnabled + ", audioCallEnabled = " + connectionParameters.audioCallEnabled + ", clientType = " + connectionParameters.clientType);

		// Create peer connection constraints.
		this.pcConstraints = new MediaConstraints();
		// Enable DTLS for normal calls and disable for loopback calls.
		if (this.connectionParameters.loopback) {
			this.pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"DtlsSrtpKeyAgreement", "false"));
		} else {
			this.pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
					"DtlsSrtpKeyAgreement", "true"));
		}
		this.pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
				"internalSctpDataChannels", "true"));

		// Create video constraints if video call is enabled.
		this.videoConstraints = new MediaConstraints();
		if (this.connectionParameters.videoCallEnabled) {
			int videoWidth = this.connectionParameters.videoWidthMax;
			int videoHeight = this.connectionParameters.videoHeightMax;
			int videoWidthMin = this.connectionParameters.videoWidthMin;
			int videoHeightMin = this.connectionParameters.videoHeightMin;

			// If video resolution is not specified, default to HD max.
			if ((videoWidth == 0 || videoHeight == 0) && this.connectionParameters.videoCodecHwAcceleration && MediaCodecVideoEncoder.isVp8HwSupported()) {
				// Either max dimension being 0, with hardware VP8 encoding available, selects a
				// 1280x720 maximum.
				videoWidth = 1280;
				videoHeight = 720;
			}
			if ((videoWidth == 0 || videoHeight == 0) && this.connectionParameters.videoCodecHwAcceleration && MediaCodecVideoEncoder.isVp8HwSupported()) {
				videoWidthMin = 1280;
				videoHeightMin = 720;
			}


			// Clamp the resolution to the supported range.
			if (videoWidth > 0 && videoHeight > 0){
				// Applied only when both values of a pair are positive: max 2560x1440 becomes
				// 1920x1200 and min 160x120 becomes 320x240, while a 0 is written as "0".
				videoWidth = Math.min(videoWidth, 1920);
				videoHeight = Math.min(videoHeight, 1200);
			}
			if (videoWidthMin > 0 && videoHeightMin > 0){
				videoWidthMin = Math.max(videoWidthMin, 320);
				videoHeightMin = Math.max(videoHeightMin, 240);
			}

			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", Integer.toString(videoWidthMin)));
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(videoWidth)));
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", Integer.toString(videoHeightMin)));
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(videoHeight)));

			int videoMaxFps = this.connectionParameters.videoFpsMax;
			int videoMinFps = this.connectionParameters.videoFpsMin;

			if (videoMaxFps > 0) {
				// Both rates use Math.min only when positive: max 60 and min 15 become 30 and 5,
				// and 0 passes through unchanged.
				videoMaxFps = Math.min(videoMaxFps, 30);
			}
			if (videoMinFps > 0) {
				videoMinFps = Math.min(videoMinFps, 5);
			}
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", Integer.toString(videoMinFps)));
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", Integer.toString(videoMaxFps)));
			videoConstraints.optional.add(new MediaConstraints.KeyValuePair("googSuspendBelowMinBitrate", "true"));
			videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("x-google-min-bitrate", Integer.toString(30)));

		}

		this.audioConstraints = new MediaConstraints();
		// Disable echo cancellation, gain control and noise suppression if audio processing is off
		if (this.connectionParameters.noAudioProcessing) {
			Logger.d( "MediaResourceManager", "Disabling audio processing");
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("echoCancellation", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
			this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
		}

		// The offer flags go into videoConstraints, which exists even without video. SEND_ONLY
		// receives nothing; other clients always receive audio, and receive video for video calls
		// or loopback.
		if (this.connectionParameters.clientType == TBlockRtcPeer.ClientType.SEND_ONLY) {
			this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"));
			this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
		} else {
			this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
			if (this.connectionParameters.videoCallEnabled || this.connectionParameters.loopback) {
				this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
			} else {
				this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
			}
		}
	}

	/**
	 * Does nothing without a factory. The renderer is stored before createVideoTrack so that
	 * method can attach it. A video track is added only when a capturer was found, so a device
	 * with no front or back camera yields an audio-only stream.
	 */
	void initLocalMedia(Context context, EglBase.Context RenderEGLContext, VideoRenderer.Callbacks localRenderer, TBlockRtcMediaConfiguration.CameraType cameraType){

		if(factory == null) {
			Logger.e( "MediaResourceManager", "Peerconnection factory is not created");
			return;
		}
		Logger.d( "MediaResourceManager", "RenderEGLContext: " + RenderEGLContext);
		this.localRenderer = localRenderer;
		if (this.connectionParameters.videoCallEnabled) {
			Logger.d( "MediaResourceManager", "EGLContext: " + RenderEGLContext);
			this.factory.setVideoHwAccelerationOptions(RenderEGLContext, RenderEGLContext);
		}
		this.localStream = factory.createLocalMediaStream("ARDAMS");

		if (this.connectionParameters.videoCallEnabled) {
			videoCapturer = createCapturer(context, cameraType);
			if(videoCapturer != null)
				localStream.addTrack(createVideoTrack(videoCapturer));
		}

		if (this.connectionParameters.audioCallEnabled) {
			localStream.addTrack(createAudioTrack());
		}

		Logger.d( "MediaResourceManager", "Local media stream created.");

	}

	/**
	 * Only queues the work; the renderer is attached later on the executor.
	 */
	void attachRemoteRenderer(VideoRenderer.Callbacks remoteRenderer,MediaStream remoteStream){
		Logger.d( "MediaResourceManager", "Schedule attaching VideoRenderer to remote stream (" + remoteStream + ")");
		executor.execute(new AttachRendererTask(this,remoteRenderer, remoteStream));

	}

	void setVideoEnabled(final boolean enable) {
		executor.execute(new SetVideoEnabledTask(this,enable));
	}

	/**
	 * Needs cameraEnumerator, which is null until initLocalMedia opens a camera. It asks whether
	 * the name recorded for the requested facing still reports that facing; any other type gives
	 * false.
	 */
	boolean isCameraTypeAvailable(TBlockRtcMediaConfiguration.CameraType type){
		boolean availability = false;
		boolean isBackCamAvailable = cameraEnumerator.isBackFacing(TBlockRtcMediaConfiguration.CameraType.BACK.getName());
		boolean isFrontCamAvailable = cameraEnumerator.isFrontFacing(TBlockRtcMediaConfiguration.CameraType.FRONT.getName());

		if(type == TBlockRtcMediaConfiguration.CameraType.BACK){
			availability = isBackCamAvailable;
		}
		else if(type == TBlockRtcMediaConfiguration.CameraType.FRONT){
			availability = isFrontCamAvailable;
		}

		return availability;
	}

	MediaConstraints getPcConstraints(){
		return pcConstraints;
	}

	void setAudioEnabled(final boolean enable) {
		executor.execute(new SetAudioEnabledTask(this,enable));
	}

	MediaConstraints getVideoConstraints(){
		return videoConstraints;
	}

	/**
	 * Removes each track before disposing the stream and drops the references; sources and the
	 * capturer are left to disposeAudio and stopVideoCapture.
	 */
	public void close(){
		if (localStream != null) {
			if(videoTrack != null)
				localStream.removeTrack(videoTrack);
			if(audioTrack != null)
				localStream.removeTrack(audioTrack);
			localStream.dispose();
			videoTrack = null;
			audioTrack = null;
			localStream = null;

		}
	}

	MediaStream getLocalStream(){
		return localStream;
	}

	/**
	 * Disables the track, then disposes the source before the track; the flag stops a second call.
	 */
	void disposeAudio(){
		if(audioSource != null && !audioDisposed && audioTrack != null){
			audioTrack.setEnabled(false);
			audioSource.dispose();
			audioTrack.dispose();
			audioDisposed = true;
		}
	}

	/**
	 * An interrupted stop is ignored and the source is still marked stopped.
	 */
	void stopVideoCapture(){
		if (videoSource != null && !videoStopped)
		{
			Logger.d("MediaResourceManager", "Stop video source.");
			try {
				if(videoCapturer != null)
					videoCapturer.stopCapture();
			} catch (InterruptedException e) {
			}
			videoStopped = true;
		}

	}

	void restartCapture() {
		executor.execute(new RestartVideoSourceTask(this));
	}

	/**
	 * Counts every listed device, so it can differ from cameraCount, which counts only front and
	 * back facing ones.
	 */
	public int getCameraCount() {
		return cameraEnumerator.getDeviceNames().length;
	}

	public TBlockRtcMediaConfiguration.CameraType getCurrentCameraType(){
		return cameraType;
	}

	boolean isVideoEnabled(){
		return videoEnabled;
	}

	/**
	 * Asks the track itself, so audioTrack must be non-null: it is null before initLocalMedia adds
	 * audio and after close.
	 */
	boolean isAudioEnabled(){
		return audioTrack.enabled();
	}

	/**
	 * Only a different type queues a SwitchCameraTask; the field changes at once while the switch
	 * runs later on the executor.
	 */
	public void selectCameraType(TBlockRtcMediaConfiguration.CameraType type) {
		if(type != cameraType) {
			executor.execute(new SwitchCameraTask(this));
			cameraType = type;
		}
	}

}
