/*
 * Wraps a single TBlockRtcPeer for an app. The app calls initialize first: it checks the license,
 * fills in media and ICE settings, sets up the local renderer and builds the peer. It then calls
 * connect to produce an offer and passes the remote SDP and ICE candidates back in. Peer and
 * license callbacks come back through this class as TBlockRtcPeer.Observer and
 * TBlockLicenseEvents. They go out to the app's Observer keyed by connection id string instead of
 * TBlockRtcPeerConnection. The shared state is the initialized flag, which gates most calls, the
 * renderer map and vector kept per connection id, and statsEnabled, which carries a stats request
 * until ICE connects.
 */
package com.zalmemex.tblockrtc2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zalmemex.tblockrtc2.license.LicenseClient;
import com.zalmemex.tblockrtc2.license.TBlockLicenseEvents;
import com.zalmemex.tblockrtc2.util.Logger;
import com.zalmemex.tblockrtc2.util.LooperExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

public class TBlockRtcController
  implements TBlockRtcPeer.Observer, TBlockLicenseEvents
{
  /**
   * Receives every outgoing event. Many paths null-check it, but closeInternal, switchCamera,
   * connect and the initialize error paths call it directly, so those require a non-null observer.
   */
  private TBlockRtcController.Observer observer;
  /**
   * Marks the local stream. attachRendererToStream and closeInternal compare ids against it to
   * choose local or remote handling, and stats are always requested with it.
   */
  String localConnectionId;
  /**
   * Created once in the constructor. Its context goes to the local renderer, the remote renderer
   * and the peer, so all of them share one EGL context.
   */
  EglBase eglBase;
  private final LooperExecutor executor;
  private TBlockRtcPeer peer;
  private TBlockRtcMediaConfiguration mediaConfiguration;
  /**
   * The list object is never replaced; setIceServers only changes its contents, and connect pushes
   * it to the peer before each offer.
   */
  private LinkedList<PeerConnection.IceServer> iceServers;
  private SurfaceViewRenderer localRenderer;
  private SurfaceViewRenderer remoteRenderer;
  private TBlockRtcPeer.ClientType clientType;
  private TBlockRtcMediaConfiguration.CameraType cameraType;
  /**
   * Set true only at the end of a successful initialize. That needs a passed license, a built
   * peer, and started local media unless the client type is RECV_ONLY.
   */
  boolean initialized = false;
  /**
   * Read only when initialize constructs the peer, so setVideoEnable and setAudioEnable have no
   * effect on a peer that already exists.
   */
  private boolean videoEnabled = true;
  private boolean audioEnabled = true;
  private boolean statsEnabled = false;
  public Handler surfaceViewInitHandler = new ControllerMessageHandler(this);
  /**
   * The vector and the map are updated together by attachRendererToStream and removeRenderer.
   * onLocalStreamAdded writes only the map.
   */
  private Vector<SurfaceViewRenderer> renderers;
  private HashMap<String, SurfaceViewRenderer> renderersById;

  public TBlockRtcController(TBlockRtcController.Observer observer)
  {
    this.observer = observer;
    this.iceServers = new LinkedList();
    this.renderers = new Vector();
    this.renderersById = new HashMap();
    this.eglBase = EglBase.create();

    this.executor = new LooperExecutor();

    // The executor is started here because close relies on it.
    this.executor.requestStart();
  }

  /**
   * Removes the renderer from both collections and returns it. An unknown id returns null and
   * changes nothing.
   */
  private SurfaceViewRenderer removeRenderer(String connectionId)
  {
    SurfaceViewRenderer renderer = null;
    if (this.renderersById != null)
    {
      renderer = this.renderersById.get(connectionId);
      if (renderer != null)
      {
        this.renderersById.remove(connectionId);
        if (this.renderers != null)
          this.renderers.remove(renderer);
      }
    }
    return renderer;
  }

  /**
   * Requires initRemoteView to have stored a renderer first; otherwise remoteRenderer is null.
   */
  final void initRemoteRenderer()
  {
    this.remoteRenderer.init(this.eglBase.getEglBaseContext(), null);
  }

  private boolean checkLicense(Context context, String licenseId, String licenseKey)
  {
    LicenseClient licenseClient = LicenseClient.getInstance(context);
    // This controller is registered for license events before the check, so onLicenseComplete and
    // onLicenseError are routed to the observer.
    licenseClient.setLicenseEvents(this);
    return licenseClient.checkLicense(licenseId, licenseKey);
  }

  public void addRemoteIceCandidate(IceCandidate candidate, String connectionId)
  {
    if (this.peer != null)
      this.peer.addRemoteIceCandidate(candidate, connectionId);
  }

  /**
   * For the local id, the stream becomes the peer's master stream with this renderer. Any other id
   * attaches to a remote stream. Requires the peer that initialize builds. Attaching the same id
   * twice replaces the map entry but adds a second vector entry.
   */
  public void attachRendererToStream(SurfaceViewRenderer renderer, MediaStream stream, String connectionId)
  {
    if (connectionId.equals(this.localConnectionId))
    {
      this.peer.setActiveMasterStream(stream);
      this.peer.registerMasterRenderer(renderer);
    }
    else
    {
      this.peer.attachRendererToRemoteStream(renderer, stream);
    }
    this.renderersById.put(connectionId, renderer);
    this.renderers.add(renderer);
  }

  /**
   * Looks up the renderer by id; an unknown id reports ERTIM0302. The bitmap arrives later through
   * onScreenShotCaptured.
   */
  public void captureScreenShot(String connectionId)
  {
    if ((!isInitialized()) && (this.observer != null))
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
    SurfaceViewRenderer renderer = this.renderersById.get(connectionId);
    if ((renderer == null) && (this.observer != null))
    {
      this.observer.onError("ERTIM0302", "Not Found video renderer for id : " + connectionId);
    }
    else if (this.peer != null)
    {
      this.peer.captureScreenShot(renderer, connectionId);
    }
  }

  public void close()
  {
    // Nothing is closed here. A CloseTask built with this controller is handed to the executor.
    this.executor.execute(new CloseTask(this));
  }

  public void closeInternal(String connectionId)
  {
    if (!isInitialized())
    {
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
    }
    else
    {
      // Stats are switched off at the peer before the connection is torn down, so the next
      // CONNECTED state does not re-enable them.
      setStats(false);
      this.statsEnabled = false;
      // Only the local id also stops local capture. Both branches drop the renderer mapping before
      // the peer connection is closed.
      if (connectionId.equals(this.localConnectionId))
      {
        this.peer.stopLocalMedia();
        removeRenderer(connectionId);
      }
      else
      {
        removeRenderer(connectionId);
      }
      if (this.peer != null)
        this.peer.closeConnection(connectionId);
    }
  }

  public void connect()
  {
    connect(this.localConnectionId);
  }

  public void connect(String connectionId)
  {
    if (!isInitialized())
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
    if (this.peer != null)
    {
      // Pushing the current list before each offer applies any setIceServers change made after
      // initialize.
      this.peer.setIceServers(this.iceServers);
      // Passes true for SEND_ONLY and SEND_RECV and false for RECV_ONLY.
      this.peer.generateOffer(connectionId, this.clientType != TBlockRtcPeer.ClientType.RECV_ONLY);
    }
  }

  public void createSession(String connectionId, TBlockRtcPeer.ClientType clientType)
  {
  }

  public void enableAudio(boolean enabled)
  {
    // Unlike setAudioCaptureOn this does not null-check the peer, so it requires a completed peer
    // setup in initialize.
    this.peer.enableAudio(enabled);
  }

  public void enableVideo(boolean enabled)
  {
    this.peer.enableVideo(enabled);
  }

  public int getCameraCount()
  {
    return this.peer.getCameraCount();
  }

  /**
   * Returns the live list, not a copy. Edits made to it change what connect sends to the peer.
   */
  public LinkedList<PeerConnection.IceServer> getIceServers()
  {
    return this.iceServers;
  }

  public String getVersion()
  {
    return "2.0.6";
  }

  /**
   * Does no EGL setup itself. It stores the renderer and posts an empty message to
   * surfaceViewInitHandler, which was built with this controller.
   */
  public void initRemoteView(SurfaceViewRenderer renderer)
  {
    this.remoteRenderer = renderer;
    this.surfaceViewInitHandler.sendEmptyMessage(10000);
  }

  public void initialize(TBlockRtcPeer.ClientType clientType, TBlockRtcMediaConfiguration mediaConfiguration, LinkedList<PeerConnection.IceServer> servers, Context context, String localConnectionId, SurfaceViewRenderer localRenderer, String licenseId, String licenseKey)
  {
    // These fields are stored before the license check, so they stay set even when the license
    // fails, while peer stays null and initialized stays false.
    this.clientType = clientType;
    this.mediaConfiguration = mediaConfiguration;
    this.localConnectionId = localConnectionId;
    this.localRenderer = localRenderer;

    if (!checkLicense(context, licenseId, licenseKey))
    {
      Logger.d("TBlockRtcController", "License auth failed");
      // A failed check is reported through the same path as the asynchronous license result,
      // giving ERTIM0401.
      onLicenseComplete(false);
    }
    else
    {
      // A null configuration falls back to the defaults of the no-argument constructor.
      if (this.mediaConfiguration == null)
        this.mediaConfiguration = new TBlockRtcMediaConfiguration();
      // The configured camera is cached here; switchCamera compares against it to decide
      // mirroring.
      this.cameraType = this.mediaConfiguration.getCameraType();
      setIceServers(servers);
      if (this.localRenderer != null)
      {
        this.localRenderer.init(this.eglBase.getEglBaseContext(), null);
        // With the front camera configured, the local preview starts mirrored.
        if (this.mediaConfiguration.getCameraType() == TBlockRtcMediaConfiguration.CameraType.FRONT)
        {
          this.localRenderer.setMirror(true);
          this.localRenderer.requestLayout();
        }
      }
      // The peer is created with the current videoEnabled and audioEnabled values.
      this.peer = new TBlockRtcPeer(this.eglBase, clientType, this.mediaConfiguration, context, this.localRenderer, this, this.videoEnabled, this.audioEnabled);

      if (servers != null)
        this.peer.setIceServers(servers);
      this.peer.initialize();
      if (this.peer == null)
      {
        Logger.e("TBlockRtcController", "Impossible to setup local media stream.");
        this.observer.onError("ERTIM0103", "Impossible to setup local media stream");
      }
      else if ((clientType != TBlockRtcPeer.ClientType.RECV_ONLY) && (!startLocalMedia()))
      {
        this.observer.onError("ERTIM0103", "Starting of Local Media is failed");
      }
      else
      {
        this.initialized = true;
      }
    }
  }

  public boolean isInitialized()
  {
    return this.initialized;
  }

  public void lock(String connectionId)
  {
    if ((!isInitialized()) && (this.observer != null))
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
    if (this.peer != null)
      this.peer.lock(connectionId);
  }

  @Override
  public void onIceCandidate(IceCandidate candidate, TBlockRtcPeerConnection connection)
  {
    if (this.observer != null)
      this.observer.onIceCandidate(candidate, connection.getConnectionID());
  }

  /**
   * The array is copied into a list because Observer takes a LinkedList. An empty array still
   * produces a callback with an empty list.
   */
  @Override
  public void onIceCandidateRemoved(IceCandidate[] candidates, TBlockRtcPeerConnection connection)
  {
    LinkedList candidateList = new LinkedList();
    for (IceCandidate candidate : candidates)
      candidateList.add(candidate);
    if (this.observer != null)
      this.observer.onIceCandidateRemoved(candidateList, connection.getConnectionID());
  }

  /**
   * NEW, CHECKING and COMPLETED are ignored, and DISCONNECTED reports ERTIM0208. CONNECTED fires
   * events by client type: SEND_ONLY fires onLocalStreamConnected, RECV_ONLY fires
   * onRemoteStreamConnected, and SEND_RECV fires both, local first. CLOSED and FAILED produce
   * nothing.
   */
  @Override
  public void onIceStatusChanged(PeerConnection.IceConnectionState state, TBlockRtcPeerConnection connection)
  {
    Logger.d("TBlockRtcController", "changed state: " + state);
    if ((state != PeerConnection.IceConnectionState.NEW) && (state != PeerConnection.IceConnectionState.CHECKING))
    {
      if (state == PeerConnection.IceConnectionState.CONNECTED)
      {
        if (this.clientType == TBlockRtcPeer.ClientType.SEND_ONLY)
        {
          if (this.observer != null)
            this.observer.onLocalStreamConnected(connection.getConnectionID());
        }
        else if (this.clientType == TBlockRtcPeer.ClientType.RECV_ONLY)
        {
          if (this.observer != null)
            this.observer.onRemoteStreamConnected(connection.getConnectionID());
        }
        else if ((this.clientType == TBlockRtcPeer.ClientType.SEND_RECV) &&
          (this.observer != null))
        {
          this.observer.onLocalStreamConnected(connection.getConnectionID());
          this.observer.onRemoteStreamConnected(connection.getConnectionID());
        }
        // resume stats reporting that was requested before the connection came up
        if (this.statsEnabled)
          setStats(this.statsEnabled);
      }
      else if (state != PeerConnection.IceConnectionState.COMPLETED)
      {
        if (state == PeerConnection.IceConnectionState.DISCONNECTED)
        {
          if (this.observer != null)
            this.observer.onError("ERTIM0208", "IceConnectionDisconnected");
        }
        else if (state != PeerConnection.IceConnectionState.CLOSED && state != PeerConnection.IceConnectionState.FAILED);
      }
    }
  }

  @Override
  public void onInitialized()
  {
  }

  @Override
  public void onLicenseComplete(boolean success)
  {
    // Only a failure is reported. Success does nothing here because initialize proceeds on the
    // synchronous result.
    if ((success == false) && (this.observer != null))
      this.observer.onError("ERTIM0401", "TBlockRtc license auth failed");
  }

  @Override
  public void onLicenseError(String message)
  {
    if (this.observer != null)
      this.observer.onError("ERTIM0401", "TBlockRtc license check error : " + message);
  }

  @Override
  public void onLocalDescriptionGenerated(String sdpType, SessionDescription description, TBlockRtcPeerConnection connection)
  {
    // Only the SDP text and its type go out. The app sends them to the remote side, whose reply
    // returns through setRemoteSessionDescription.
    if (this.observer != null)
      this.observer.onLocalDescription(sdpType, description.description, connection.getConnectionID());
  }

  @Override
  public void onLocalStreamAdded(MediaStream stream)
  {
    // Maps the local id to the local renderer so captureScreenShot can find it. Without a local
    // renderer the observer is not told about the stream.
    if ((this.renderersById != null) && (this.observer != null) && (this.localRenderer != null))
    {
      this.renderersById.put(this.localConnectionId, this.localRenderer);
      this.observer.onLocalStreamAdded(stream, this.localConnectionId);
    }
  }

  @Override
  public void onLocalStreamRemoved(MediaStream stream)
  {
    removeRenderer(this.localConnectionId);
    if (this.observer != null)
      this.observer.onLocalStreamRemoved(stream, this.localConnectionId);
  }

  @Override
  public void onLocked(TBlockRtcPeerConnection connection)
  {
  }

  @Override
  public void onPeerConnectionError(String errorCode, String message)
  {
    if (this.observer != null)
      this.observer.onError(errorCode, message);
  }

  @Override
  public void onRemoteStreamAdded(MediaStream stream, TBlockRtcPeerConnection connection)
  {
    if (this.observer != null)
      this.observer.onRemoteStreamAdded(stream, connection.getConnectionID());
  }

  @Override
  public void onRemoteStreamRemoved(MediaStream stream, TBlockRtcPeerConnection connection)
  {
    // The renderer is dropped before the observer runs, so captureScreenShot for this id inside
    // the callback reports ERTIM0302.
    removeRenderer(connection.getConnectionID());
    if (this.observer != null)
      this.observer.onRemoteStreamRemoved(stream, connection.getConnectionID());
  }

  @Override
  public void onScreenShotCaptured(Bitmap bitmap, TBlockRtcPeerConnection connection)
  {
    if (this.observer != null)
      this.observer.onScreenShotCaptured(bitmap, connection.getConnectionID());
  }

  @Override
  public void onStats(String stats)
  {
    if (this.observer != null)
      this.observer.onStatUpdated(stats);
  }

  @Override
  public void onUnlocked(TBlockRtcPeerConnection connection)
  {
  }

  public void removeRemoteIceCandidate(IceCandidate[] candidates, String connectionId)
  {
    if (this.peer != null)
      this.peer.removeRemoteIceCandidates(candidates, connectionId);
  }

  public void setAudioCaptureOn(boolean enabled)
  {
    // Null-checked form of enableAudio. Before initialize it does nothing.
    if (this.peer != null)
      this.peer.enableAudio(enabled);
  }

  public void setAudioEnable(boolean enabled)
  {
    // Stored only; it takes effect on the peer built by the next initialize.
    this.audioEnabled = enabled;
  }

  /**
   * Contents are replaced in place, so the list from getIceServers sees the change. null leaves
   * the list empty. The list from getIceServers, passed back, changes nothing.
   */
  public void setIceServers(LinkedList<PeerConnection.IceServer> servers)
  {
    // Without this check, passing the list back would let clear() empty the source before the copy
    // loop, leaving no servers.
    if (servers == this.iceServers)
      return;
    this.iceServers.clear();
    if (servers == null)
      return;
    Iterator iterator = servers.iterator();
    while (iterator.hasNext())
    {
      PeerConnection.IceServer server = (PeerConnection.IceServer)iterator.next();
      this.iceServers.add(server);
    }
  }

  public void setLoggerLevel(int level)
  {
    // Sets the level on Logger itself, so it affects every caller of Logger, not only this
    // controller.
    Logger.setLogLevel(level);
  }

  public void setRemoteSessionDescription(final String sdpType, final String sdp, final String connectionId)
  {
    // The full SDP is written to the debug log.
    Logger.d("TBlockRtcController", "setRemoteSessionDescription: connectionID=" + connectionId + ", sdpType=" + sdpType + ", sdp=" + sdp);
    if (this.peer != null)
    {
      // Matching ignores case, so "OFFER" and "Answer" both work. Any other type, or a missing
      // peer, is dropped with no error.
      if (sdpType.equalsIgnoreCase("offer"))
      {
        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), sdp);
        this.peer.processOffer(description, connectionId);
      }
      else
      {
        if (sdpType.equalsIgnoreCase("answer"))
        {
          SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), sdp);
          this.peer.processAnswer(description, connectionId);
        }
      }
    }
  }

  /**
   * Returns false and records nothing when not initialized, so a request made before initialize is
   * lost. Once recorded, the flag makes onIceStatusChanged request stats again on CONNECTED.
   */
  public boolean setStats(boolean enabled)
  {
    boolean result = false;
    if (this.isInitialized())
    {
      this.statsEnabled = enabled;
      this.peer.getStats(this.localConnectionId, enabled);
      result = true;
    }
      return result;
  }

  public void setVideoCaptureOn(boolean enabled)
  {
    if (this.peer != null)
      this.peer.enableVideo(enabled);
  }

  public void setVideoEnable(boolean enabled)
  {
    this.videoEnabled = enabled;
  }

  public boolean startLocalMedia()
  {
    return this.peer.startLocalMedia();
  }

  public void stopLocalMedia() {
    this.peer.stopLocalMedia();
  }

  /**
   * After the switch, mirroring is on when the camera now in use matches the configured cameraType
   * and off otherwise. For example, with FRONT configured, switching to BACK turns mirroring off
   * and switching back turns it on.
   */
  public void switchCamera()
  {
    if (!isInitialized())
    {
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
      return;
    }
    this.peer.switchCamera();
    Logger.d("switchCamera", "curCameraType : " + this.peer.getCurrentCameraType());

    if (TBlockRtcMediaConfiguration.CameraType.BACK == this.peer.getCurrentCameraType())
    {
      if (this.localRenderer != null)
      {
        if (this.cameraType == TBlockRtcMediaConfiguration.CameraType.FRONT)
          this.localRenderer.setMirror(false);
        else
          this.localRenderer.setMirror(true);
        this.localRenderer.requestLayout();
      }
    }
    else if (this.localRenderer != null)
    {
      if (this.cameraType == TBlockRtcMediaConfiguration.CameraType.FRONT)
        this.localRenderer.setMirror(true);
      else
        this.localRenderer.setMirror(false);
      this.localRenderer.requestLayout();
    }
  }

  public void unlock(String connectionId)
  {
    if ((!isInitialized()) && (this.observer != null))
      this.observer.onError("ERTIM0001", "TBlockRtcController is not initialized");
    if (this.peer != null)
      this.peer.unlock(connectionId);
  }

  /**
   * Every event except onError and onStatUpdated carries the connection id. It is the same string
   * the app passes into the controller's methods.
   */
  public interface Observer
  {
    void onLocalDescription(String sdpType, String sdp, String connectionId);

    void onIceCandidate(IceCandidate candidate, String connectionId);

    void onIceCandidateRemoved(LinkedList<IceCandidate> candidates, String connectionId);

    void onLocalStreamConnected(String connectionId);

    void onLocalStreamAdded(MediaStream stream, String connectionId);

    void onRemoteStreamConnected(String connectionId);

    void onRemoteStreamAdded(MediaStream stream, String connectionId);

    void onLocalStreamRemoved(MediaStream stream, String connectionId);

    void onRemoteStreamRemoved(MediaStream stream, String connectionId);

    /**
     * Receives both the controller's own codes and codes forwarded unchanged from the peer through
     * onPeerConnectionError.
     */
    void onError(String errorCode, String message);

    void onScreenShotCaptured(Bitmap bitmap, String connectionId);

    void onStatUpdated(String stats);
  }
}
