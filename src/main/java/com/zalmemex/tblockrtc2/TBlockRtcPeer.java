/*
 * Coordinates one local WebRTC endpoint. The constructor turns the media configuration into an
 * immutable parameter set and starts a looper executor. initialize() then builds the
 * PeerConnectionFactory and the connection and media resource managers, which share that factory
 * and executor. Signaling calls name a connection by id: offers are queued on the executor as
 * tasks, while answers and ICE candidates go straight to the connection found by id, and lookup
 * failures are reported through the Observer with an error code. close() tears down in order
 * (stats timer, local stream detached from each connection, connections, media, factory), so
 * initialize() must come before signaling or media calls and again after a close.
 */
package com.zalmemex.tblockrtc2;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalmemex.tblockrtc2.util.Logger;
import com.zalmemex.tblockrtc2.util.LooperExecutor;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

/**
 * Fields set by the constructor last for the object's whole life. The managers, the factory and
 * the initialized flag exist only between initialize() and close(), and several public methods
 * rely on that by null-checking the managers.
 */
public class TBlockRtcPeer
{//安全流程共用的一些參數和方法皆放於此，連線的方法則放在connection
    private static final String TAG = "TBlockRtcPeer";

    ///<summary>
    /// Android上下文.
    ///</summary>
    private Context context;

    ///<summary>
    /// 此peer在会话中的角色/方向。
    ///</summary>
    private ClientType clientType;

    ///<summary>
    /// 屬於此peer的連線資源。
    ///</summary>
    TBlockRtcPeerConnectionResourceManager connectionResourceManager;

    ///<summary>
    /// 屬於此peer的多媒體資源。
    ///</summary>
    MediaResourceManager mediaResourceManager;

    ///<summary>
    /// 通知回調。
    ///</summary>
    Observer observer;

    /**
     * Built in initialize() from the iceServers list reference current at that moment. A list
     * passed to setIceServers afterwards therefore does not reach these parameters until the next
     * initialize().
     */
    SignalingParameters signalingParameters = null;

    ///<summary>
    /// 包含用於WebRTC連線及通訊的設定/參數。
    ///</summary>
    private TBlockRtcPeerConnectionParameters connectionParameters;

    ///<summary>
    /// PeerConnection的工廠類
    ///</summary>
    private PeerConnectionFactory peerConnectionFactory;

    /**
     * Receives local camera frames once createMediaResources runs. The master renderer and active
     * master stream below form a pair, and attachMasterRenderer binds them only when both are
     * non-null.
     */
    private VideoRenderer.Callbacks localRenderer;
    private VideoRenderer.Callbacks masterRenderer;
    private MediaStream activeMasterStream;

    ///<summary>
    /// PeerConnection的工廠選項
    ///</summary>
    private PeerConnectionFactory.Options peerConnectionFactoryOptions = null;

    ///<summary>
    /// 是否已完成初始化
    ///</summary>
    private boolean
            initialized = false;

    /**
     * Started in the constructor, not in initialize(), and close() does not stop it, so a closed
     * peer can be initialized again on the same executor. The offer, offer-processing and
     * screenshot tasks run here, and both managers receive it as well.
     */
    final LooperExecutor looperExecutor;
    /**
     * Non-null exactly while stats polling is on; getStats tests it to avoid starting a second
     * timer.
     */
    Timer statsTimer = null;

    private EglBase eglBase;
    private TBlockRtcMediaConfiguration.CameraType cameraType;
    /**
     * Starts empty, so without setIceServers before initialize() the signaling parameters carry no
     * ICE servers.
     */
    private LinkedList iceServers;

    //==========================================================//
    public TBlockRtcPeer(EglBase eglBase, ClientType clientType, TBlockRtcMediaConfiguration mediaConfiguration, Context appContext, VideoRenderer.Callbacks localRenderer, Observer observer, boolean videoEnabled, boolean audioEnabled){
        this.clientType = clientType;
        this.context =appContext;
        this.localRenderer = localRenderer;
        this.observer = observer;
        this.masterRenderer = null;
        this.activeMasterStream = null;
        this.eglBase = eglBase;

        looperExecutor = new LooperExecutor();
        looperExecutor.requestStart();

        // Positional arguments must follow the parameter class's constructor order. Loopback is
        // fixed to false and hardware codec acceleration and CPU overuse detection to true, while
        // audio processing is turned off whenever audio is disabled. The frame rates are cast to
        // int, which truncates, so a configured 29.97 becomes 29.
        connectionParameters = new TBlockRtcPeerConnectionParameters(
                this.clientType,
                videoEnabled,
                audioEnabled,
                false,
                mediaConfiguration.getReceiverVideoFormat().widthMax,
                mediaConfiguration.getReceiverVideoFormat().heightMax,
                mediaConfiguration.getReceiverVideoFormat().widthMin,
                mediaConfiguration.getReceiverVideoFormat().heightMin,
                (int)mediaConfiguration.getReceiverVideoFormat().frameRateMax,
                (int)mediaConfiguration.getReceiverVideoFormat().frameRateMin,
                mediaConfiguration.getVideoBandwidth(),
                mediaConfiguration.getVideoBelowMinBitrate(),
                mediaConfiguration.getVideoCodec().toString(),
                true,
                mediaConfiguration.getAudioBandwidth(),
                mediaConfiguration.getAudioCodec().toString(),
                mediaConfiguration.getAudioSamplerate(),
                mediaConfiguration.getAudioChannels(),
                !audioEnabled,
                true);

        cameraType = mediaConfiguration.getCameraType();
        iceServers = new LinkedList();

    }

    /**
     * Order matters: the factory must exist before the two managers, because each is handed it,
     * and media constraints are created before the flag is set and observers are told.
     */
    public void initialize(){
        signalingParameters = new SignalingParameters(iceServers, true, "", null, null);
        createPeerConnectionFactory(context);

        connectionResourceManager = new TBlockRtcPeerConnectionResourceManager(connectionParameters, looperExecutor, this.peerConnectionFactory);
        mediaResourceManager  = new MediaResourceManager(connectionParameters, looperExecutor, this.peerConnectionFactory);
        mediaResourceManager.createMediaConstraints();
        initialized = true;
        observer.onInitialized();
    }

    //==========================================================//
    //<editor-fold desc="Properties">
    public LinkedList getIceServers(){
        return this.iceServers;
    }

    /**
     * Replaces the reference rather than copying entries; callers that later mutate their list
     * also change what this peer holds.
     */
    public void setIceServers(LinkedList iceServers){
        this.iceServers = iceServers;
    }
    ///<summary>
    /// 取得當前PeerConnection是否已執行初始化設置
    ///</summary>
    ///<returns>當前PeerConnection是否已執行初始化設置</returns>
    public boolean isInitialized() {
        return initialized;
    }

    //</editor-fold>

    //==========================================================//
    ///<summary>
    /// Create peer connection peerConnectionFactory.<br>
    ///<br>
    ///</summary>
    /// <param name="context">Android上下文</param>
    /// <param name="options">peerConnectionFactory工廠選項</param>
    private void initializePeerConnectionFactory(Context context, PeerConnectionFactory.Options options) {
        // Field trials are set before the factory is built because they are global and read at
        // creation. With video on and VP9 chosen, the string becomes
        // "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/WebRTC-SupportVP9/Enabled/".
        Logger.d(TAG, "Create peer connection peerConnectionFactory. Use video: " +
                connectionParameters.videoCallEnabled);

        // VP9 support is only added when video is enabled with the VP9 codec
        String fieldTrialsString = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";
        // Compares against the enum's toString because the constructor stored the codec as that
        // string.
        if (connectionParameters.videoCallEnabled && connectionParameters.videoCodec != null && connectionParameters.videoCodec.equals(TBlockRtcMediaConfiguration.VideoCodec.VP9.toString())){
            fieldTrialsString += "WebRTC-SupportVP9/Enabled/";
        }
        PeerConnectionFactory.initializeFieldTrials(fieldTrialsString);

        // Check if media acceleration is enabled.
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true,
                connectionParameters.videoCodecHwAcceleration)) {
            observer.onPeerConnectionError("Failed to initializeAndroidGlobals", "");
        }

        // The options are null unless loopback or setPeerConnectionFactoryOptions supplied some.
        peerConnectionFactory = new PeerConnectionFactory(options);
        Logger.d(TAG, "Peer connection peerConnectionFactory created");
    }

    /**
     * Creates media only when the manager exists and holds no local stream yet. A second call
     * therefore returns false instead of building another stream, and capture is restarted right
     * after the media is set up.
     */
    private boolean createMediaResources(){
        boolean mediaCreated = false;
        if(this.mediaResourceManager != null && this.mediaResourceManager.getLocalStream() == null){
            mediaResourceManager.initLocalMedia(context, eglBase.getEglBaseContext(), this.localRenderer, cameraType);
            mediaResourceManager.restartCapture();
            mediaCreated = true;
        }

        return mediaCreated;
    }

    ///<summary>
    /// 建立一个稍後用于生成SDP答覆的PeerConnectionFactory
    ///</summary>
    /// <param name="context">Android上下文</param>
    public void createPeerConnectionFactory(Context context){
        // Initialize PeerConnectionFactory globals.
        if(connectionParameters.loopback){
            // A zero ignore mask lets every network adapter type be used. These options replace
            // any set earlier through setPeerConnectionFactoryOptions.
            PeerConnectionFactory.Options pcfOptions = new PeerConnectionFactory.Options();
            pcfOptions.networkIgnoreMask = 0;
            setPeerConnectionFactoryOptions(pcfOptions);
        }

        initializePeerConnectionFactory(context, peerConnectionFactoryOptions);
    }

    ///<summary>
    /// 識別對peer的範圍連接。
    ///</summary>
    public enum ClientType {SEND_RECV, SEND_ONLY, RECV_ONLY};

    /**
     * Returns before any offer exists; the work happens in CreateOfferTask on the looper executor.
     */
    public void generateOffer(String connectionId, boolean addStream){
        looperExecutor.execute(new CreateOfferTask(this, connectionId, addStream));
    }

    public void lock(String connectionId){

    }

    public void unlock(String connectionId){

    }

    /**
     * Enabling schedules StateCheckTimerTask at once and then every 1000 ms. A second enable while
     * the timer runs is ignored, so the first call's connectionId stays in use. Disabling ignores
     * the id, which is why close() passes null.
     */
    public void getStats(String connectionId, boolean isEnable){
        Logger.d(TAG, "getStats connectionID=" + connectionId + ", isEnable=" + isEnable + ", statsTimer=" + this.statsTimer);
        if(isEnable){
            if(this.statsTimer == null){
                this.statsTimer = new Timer();
                this.statsTimer.schedule(new StateCheckTimerTask(this, connectionId), 0, 1000);
            }
        }else{
            if(this.statsTimer != null){
                this.statsTimer.cancel();
                this.statsTimer = null;
            }
        }
    }
    //Signaling:
    public TBlockRtcPeerConnection connectionWithConnectionID(String connectionId){
        // The signaling methods below use the same lookup and treat a null result as an unknown
        // id.
        return connectionResourceManager.getConnection(connectionId);
    }

    /**
     * Unlike processAnswer, this is queued on the executor rather than applied on the caller's
     * thread.
     */
    public void processOffer(SessionDescription sessionDescription, String connectionId) {
        looperExecutor.execute(new ProcessOfferTask(this, sessionDescription, connectionId));
    }

    /**
     * Runs on the caller's thread. An unknown id is reported to the observer with code ERTIM0207
     * instead of being thrown.
     */
    public void processAnswer(SessionDescription sessionDescription, String connectionId){
        TBlockRtcPeerConnection connection = connectionResourceManager.getConnection(connectionId);
        if(connection != null){
            connection.setRemoteDescription(sessionDescription);
        }else {
            observer.onPeerConnectionError("ERTIM0207", "processAnswer Connection for id " + connectionId + "cannot be found!");
        }
    }

    public void addRemoteIceCandidate(IceCandidate candidate, String connectionId){
        TBlockRtcPeerConnection connection = connectionResourceManager.getConnection(connectionId);
        if(connection != null) {
            connection.addRemoteIceCandidate(candidate);
        }else {
            observer.onPeerConnectionError("ERTIM0207", "addRemoteIceCandidate Connection for id " + connectionId + " cannot be found!");
        }
    }

    /**
     * Unlike the two methods above, this one checks the observer for null before reporting the
     * unknown id.
     */
    public void removeRemoteIceCandidates(IceCandidate[] iceCandidates, String connectionId){
        TBlockRtcPeerConnection connection = connectionResourceManager.getConnection(connectionId);
        if(connection != null){
            connection.removeRemoteIceCandidates(iceCandidates);
        }else{
            if(observer != null){
                observer.onPeerConnectionError("ERTIM0207", "removeRemoteIceCandidates Connection for id " + connectionId + " cannot be found!");
            }
        }
    }

    //For media
    public void setActiveMasterStream(MediaStream stream)
    {
        // The stream and the renderer can arrive in either order; whichever setter runs second
        // performs the attach.
        this.activeMasterStream = stream;
        this.attachMasterRenderer();
    }

    public void registerMasterRenderer(VideoRenderer.Callbacks renderer)
    {
        this.masterRenderer = renderer;
        this.attachMasterRenderer();
    }

    private void attachMasterRenderer() {
        if (this.masterRenderer != null && this.activeMasterStream != null)
        {
            this.attachRendererToRemoteStream(this.masterRenderer, this.activeMasterStream);
        }
    }

    /**
     * Needs a live media manager, so it must be called between initialize() and close().
     */
    public void attachRendererToRemoteStream(VideoRenderer.Callbacks renderer, MediaStream remoteStream)
    {
        mediaResourceManager.attachRemoteRenderer(renderer, remoteStream);
    }

    public void captureScreenShot(SurfaceViewRenderer videoRenderer, String connectionId){
        // The connection is looked up now on the caller's thread and may be null; it is handed to
        // the task as is.
        TBlockRtcPeerConnection connection = connectionResourceManager.getConnection(connectionId);
        looperExecutor.execute(new ScreenshotTask(this, videoRenderer, connection));
    }

    /**
     * Before initialize() or after close() the manager is null and this returns false. The
     * observer hears about the stream only when one was actually created.
     */
    public boolean startLocalMedia(){
        boolean mediaCreated = false;
        if(mediaResourceManager != null && mediaResourceManager.getLocalStream() == null){
            mediaCreated = createMediaResources();
            if(mediaCreated){
                this.observer.onLocalStreamAdded(mediaResourceManager.getLocalStream());
            }
        }
        return mediaCreated;
    }

    /**
     * Stops capture and disposes audio, then calls close(), so all connections and the factory are
     * torn down too, not only the local media.
     */
    public void stopLocalMedia(){
        if(this.observer != null && this.mediaResourceManager != null){
            this.observer.onLocalStreamRemoved(this.mediaResourceManager.getLocalStream());
            mediaResourceManager.stopVideoCapture();
            mediaResourceManager.disposeAudio();
        }

        this.close();
    }

    /**
     * These media accessors need an initialized peer; they do not null-check the manager.
     */
    public void enableAudio(boolean enable){
        mediaResourceManager.setAudioEnabled(enable);
    }

    public void enableVideo(boolean enable) {
        mediaResourceManager.setVideoEnabled(enable);
    }

    public boolean audioEnabled() {
        return mediaResourceManager.isAudioEnabled();
    }

    public boolean videoEnabled() {
        return mediaResourceManager.isVideoEnabled();
    }

    public boolean audioAuthorized() {
        //todo: check audio record permission
        return true;
    }

    public boolean videoAuthorized() {
        //todo: check android camera permission
        return true;
    }

    /**
     * Toggles between the two types only when the other one is available. For example, BACK with a
     * front camera present switches to FRONT, while BACK on a device without one, or any other
     * current type, changes nothing.
     */
    public void switchCamera() {
        TBlockRtcMediaConfiguration.CameraType currentCameraType = this.mediaResourceManager.getCurrentCameraType();
        if(currentCameraType == TBlockRtcMediaConfiguration.CameraType.BACK && hasCameraType(TBlockRtcMediaConfiguration.CameraType.FRONT)){
            selectCameraType(TBlockRtcMediaConfiguration.CameraType.FRONT);
        }else if(currentCameraType == TBlockRtcMediaConfiguration.CameraType.FRONT && hasCameraType(TBlockRtcMediaConfiguration.CameraType.BACK)){
            selectCameraType(TBlockRtcMediaConfiguration.CameraType.BACK);
        }
    }

    public void selectCameraType(TBlockRtcMediaConfiguration.CameraType cameraType) {
        this.mediaResourceManager.selectCameraType(cameraType);
    }

    public boolean hasCameraType(TBlockRtcMediaConfiguration.CameraType cameraType) {
        return this.mediaResourceManager.isCameraTypeAvailable(cameraType);
    }

    public int getCameraCount() {
        return this.mediaResourceManager.getCameraCount();
    }

    public TBlockRtcMediaConfiguration.CameraType getCurrentCameraType() {
        return this.mediaResourceManager.getCurrentCameraType();
    }

    ///<summary>
    /// 為特定connection關閉connection（如果實用中）。
    ///</summary>
    /// <param name="connectionId">指定connection id</param>
    public void closeConnection(String connectionId) {
        if (this.connectionResourceManager != null) {
            // An unknown connectionId closes nothing. The observer is detached before the manager
            // closes the connection.
            TBlockRtcPeerConnection connection = connectionResourceManager.getConnection(connectionId);
            if (connection != null)
                connection.removeObserver(this.observer);
            // Called even when the lookup returned null, so the manager decides how an unknown id
            // is handled.
            this.connectionResourceManager.closeConnection(connectionId);
        }
    }

    ///<summary>
    /// 關閉WebRTC所有對peer的connection及相關的媒體資源
    ///</summary>
    public void close() {
        // Stats stop with the connections they read.
        getStats(null, false);
        // The local stream is removed from every underlying PeerConnection before the connections
        // close and while the media manager still holds it.
        if (this.connectionResourceManager != null) {
            for(TBlockRtcPeerConnection connection: (Collection<TBlockRtcPeerConnection>) this.connectionResourceManager.getConnections()){
                if(this.mediaResourceManager != null && this.mediaResourceManager.getLocalStream() != null) {
                    if(connection.getPeerConnection() != null) {
                        connection.getPeerConnection().removeStream(this.mediaResourceManager.getLocalStream());
                    }
                }
            }
        }

        if (this.connectionResourceManager != null) {
            this.connectionResourceManager.closeAllConnections();
        }

        // Media is closed after the connections that carried it, and the factory is disposed last
        // because both managers were built from it.
        if(this.mediaResourceManager != null){
            this.mediaResourceManager.close();
        }

        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
        }
        // Nulling the managers makes the null-guarded methods do nothing and forces a new
        // initialize(). The options are cleared as well, so custom factory options must be set
        // again before reinitializing.
        this.connectionResourceManager = null;
        this.mediaResourceManager = null;
        peerConnectionFactory = null;
        initialized = false;
        peerConnectionFactoryOptions = null;
    }

    /**
     * Affects only the next factory creation, and only when loopback does not overwrite it in
     * createPeerConnectionFactory.
     */
    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.peerConnectionFactoryOptions = options;
    }

    ///<summary>
    /// 「連線/媒體」設定/參數選項類別，用於指示PeerConnection的field trials set.
    ///</summary>
    public static class TBlockRtcPeerConnectionParameters{
        public final ClientType clientType;
        public final boolean videoCallEnabled;
        public final boolean audioCallEnabled;
        public final boolean loopback;
        public final int videoWidthMax;
        public final int videoHeightMax;
        public final int videoWidthMin;
        public final int videoHeightMin;
        public final int videoFpsMax;
        public final int videoFpsMin;
        public final int videoStartBitrate;
        public int videoBelowMinBitrate = 30;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final int audioSamplerate;
        public final int audioChannels;
        public final boolean noAudioProcessing;
        public final boolean cpuOveruseDetection;


        public TBlockRtcPeerConnectionParameters(ClientType clientType,boolean videoCallEnabled, boolean audioCallEnabled, boolean loopback, int videoWidthMax, int videoHeightMax, int videoWidthMin, int videoHeightMin, int videoFpsMax, int videoFpsMin, int videoStartBitrate, int videoBelowMinBitrate, String videoCodec, boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec, int audioSamplerate, int audioChannels, boolean noAudioProcessing, boolean cpuOveruseDetection) {
            this.clientType = clientType;
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.videoWidthMax = videoWidthMax;
            this.videoHeightMax = videoHeightMax;
            this.videoWidthMin = videoWidthMin;
            this.videoHeightMin = videoHeightMin;
            this.videoFpsMax = videoFpsMax;
            this.videoFpsMin = videoFpsMin;
            this.videoStartBitrate = videoStartBitrate;
            this.videoBelowMinBitrate = videoBelowMinBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.audioSamplerate = audioSamplerate;
            this.audioChannels = audioChannels;
            this.noAudioProcessing = noAudioProcessing;
            this.cpuOveruseDetection = cpuOveruseDetection;
            this.audioCallEnabled = audioCallEnabled;
        }
    }

    /**
     * Stores the given lists and description by reference without copying them.
     */
    public static class SignalingParameters{
        public final List iceServers;
        public final boolean initiator;
        public final String clientID;
        public final SessionDescription offerSdp;
        public final List iceCandidates;

        public SignalingParameters(List iceServers, boolean initiator, String clientID, SessionDescription offerSdp, List iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientID = clientID;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    ///<summary>
    ///PeerConnection接收的監聽器，實作於要收event do用於afterhandle
    public interface Observer{
        // 初始化PeerConnection
        void onInitialized();

        // Callback fired once an ICE candidate is available.
        void onIceCandidate(final IceCandidate ice, TBlockRtcPeerConnection connection);



        // Callback fired once iceCandidates is removed.
        void onIceCandidateRemoved(IceCandidate[] ice, TBlockRtcPeerConnection connection);

        // Callback fired once the ICE connection state changes.
        void onIceStatusChanged(PeerConnection.IceConnectionState state, TBlockRtcPeerConnection connection);

        // Callback fired once the stats are ready.
        void onStats(String stats);

        // Callback fired once error happened along with PeerConnectionFactory and media creation.
        void onPeerConnectionError(String errorCode, String message);


        // Callback fired once a generate offer is executed.
        void onLocalDescriptionGenerated(final String sdpType, final SessionDescription sdp, TBlockRtcPeerConnection connection);

        // Callback fired once remote stream added.
        void onRemoteStreamAdded(final MediaStream stream, TBlockRtcPeerConnection connection);

        // Callback fired once local stream added.
        void onLocalStreamAdded(final MediaStream stream);

        // Callback fired once remote stream removed.
        void onRemoteStreamRemoved(final MediaStream stream, TBlockRtcPeerConnection connection);

        // Callback fired once local stream removed.
        void onLocalStreamRemoved(final MediaStream stream);

        // Callback fired once is locked for a certain channel
        void onLocked(final TBlockRtcPeerConnection connection);

        // Callback fired once is unlocked for a certain channel
        void onUnlocked(final TBlockRtcPeerConnection connection);

        //Callback fired once get screen shot
        void onScreenShotCaptured(Bitmap screenShot, TBlockRtcPeerConnection connection);
    }
}
