/*
 * Holds what every controller shares: a static application context, the volatile lifecycle state,
 * the VAD flag and one listener field per event kind. Subclasses set the state and read the
 * listeners, and pipeline nodes such as AudioTrackRenderer reach them through the getters. onError
 * is the common way to report a failure: it logs and forwards only the error code and message. The
 * camera fields are package-private so the static preview helpers can act on a given controller;
 * those fields must be filled before applyPreviewDisplay runs.
 */
package com.zalmemex.tblock.poa.core.controller;

import android.content.Context;
import android.hardware.Camera;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnBufferingUpdatedListener;
import com.zalmemex.tblock.poa.core.listener.OnCameraChangedListener;
import com.zalmemex.tblock.poa.core.listener.OnChannelJoinedListener;
import com.zalmemex.tblock.poa.core.listener.OnChannelLeavedListener;
import com.zalmemex.tblock.poa.core.listener.OnChannelLockedListener;
import com.zalmemex.tblock.poa.core.listener.OnChannelUnlockedListener;
import com.zalmemex.tblock.poa.core.listener.OnCustomMessageReceivedListener;
import com.zalmemex.tblock.poa.core.listener.OnErrorListener;
import com.zalmemex.tblock.poa.core.listener.OnGroupListener;
import com.zalmemex.tblock.poa.core.listener.OnGroupLockListener;
import com.zalmemex.tblock.poa.core.listener.OnKeepAliveReceivedListener;
import com.zalmemex.tblock.poa.core.listener.OnLeavedByDuplicatedChannelLoginListener;
import com.zalmemex.tblock.poa.core.listener.OnMessageReceivedListener;
import com.zalmemex.tblock.poa.core.listener.OnStartedListener;
import com.zalmemex.tblock.poa.core.listener.OnStoppedListener;
import com.zalmemex.tblock.poa.core.listener.OnTrackDataReceivedListener;
import com.zalmemex.tblock.poa.core.listener.OnTrackDataRenderedListener;
import com.zalmemex.tblock.poa.exception.PoaException;

import java.io.IOException;

/**
 * Base of the engine's controllers: the Android context, the state (1003 = started), the
 * listeners and error reporting, and the camera fields its preview helpers use.
 */
public class Controller {
	/**
	 * The lifecycle moves among these three values. PlayerController.prepare sets PREPARED, a
	 * successful join sets STARTED, and stop returns to IDLE.
	 */
	public static final int STATE_IDLE = 1000;
	public static final int STATE_PREPARED = 1001;
	public static final int STATE_STARTED = 1003;

	/**
	 * This field is static, so all controllers share one context and the last constructed
	 * controller's context wins. Storing the application context keeps the static field from
	 * holding the component that was passed in.
	 */
	private static Context androidContext;

	TelephonyManager telephonyManager;
	PhoneStateListener phoneStateListener;
	/**
	 * camera and previewSurface must both be non-null before applyPreviewDisplay, which
	 * dereferences both.
	 */
	Camera camera;
	SurfaceHolder previewSurface;
	String currentCamera;
	boolean previewStarting;
	/** Speex packets are then taken whole instead of split into 20 ms sub-frames. */
	public boolean enableEchoMessaging = false;

	/**
	 * volatile so getState on any thread sees the value that start or stop last wrote on another
	 * thread.
	 */
	protected volatile int state = STATE_IDLE;
	/**
	 * Set through PlayerController.setVADEnabled and read back through isVadEnabledSource.
	 */
	protected boolean vadEnabled = false;

	/**
	 * Every field stays null until its setter is called, and the shown call sites check for null
	 * before invoking.
	 */
	protected OnStartedListener onStartedListener;
	protected OnStoppedListener onStoppedListener;
	protected OnErrorListener onErrorListener;
	protected OnChannelLockedListener onChannelLockedListener;
	protected OnChannelUnlockedListener onChannelUnlockedListener;
	protected OnChannelJoinedListener onChannelJoinedListener;
	protected OnChannelLeavedListener onChannelLeavedListener;
	protected OnTrackDataRenderedListener onTrackDataRenderedListener;
	protected OnTrackDataReceivedListener onTrackDataReceivedListener;
	protected OnMessageReceivedListener onMessageReceivedListener;
	protected OnCustomMessageReceivedListener onCustomMessageReceivedListener;
	protected OnKeepAliveReceivedListener onKeepAliveReceivedListener;
	protected OnLeavedByDuplicatedChannelLoginListener onLeavedByDuplicatedChannelLoginListener;
	protected OnGroupListener onGroupListener;
	protected OnGroupLockListener onGroupLockListener;
	protected OnBufferingUpdatedListener onBufferingUpdatedListener;
	protected OnCameraChangedListener onCameraChangedListener;

	/**
	 * Each construction overwrites the shared static context, even when other controllers already
	 * exist.
	 */
	public Controller(Context context) {
		androidContext = context.getApplicationContext();
	}

	public static Context getAndroidContext() {
		return androidContext;
	}

	/**
	 * Only logs the camera that is in use; the Camera argument is not read.
	 */
	static void onAutoFocusCompleted(Controller controller, Camera camera) {
		if (Logger.isDebugEnabled()) Logger.debug("controller", "autofocus completed : " + controller.currentCamera);
	}

	/**
	 * The surface is attached before startPreview, as the Camera API requires. If
	 * setPreviewDisplay throws, the IOException propagates and the preview is not started.
	 */
	static void applyPreviewDisplay(Controller controller) throws IOException {
		controller.camera.setPreviewDisplay(controller.previewSurface);
		controller.camera.startPreview();
	}

	public int getState() {
		return state;
	}

	public boolean isVadEnabledSource() {
		return vadEnabled;
	}

	/**
	 * The listener runs on the caller's thread. That thread is the receiver thread for frame and
	 * connection errors, and the caller of start for join failures.
	 */
	public void onError(PoaException e) {
		if (Logger.isErrorEnabled()) Logger.error("controller", "onError : " + e.getMessage(), e);
		if (onErrorListener != null) onErrorListener.onError(e.getErrorObject().code, e.getErrorObject().message);
	}

	/**
	 * The setters only store the reference; passing null turns that callback off.
	 */
	public void setOnStartedListener(OnStartedListener listener) { onStartedListener = listener; }
	public void setOnStoppedListener(OnStoppedListener listener) { onStoppedListener = listener; }
	public void setOnErrorListener(OnErrorListener listener) { onErrorListener = listener; }
	public void setOnChannelLockedListener(OnChannelLockedListener listener) { onChannelLockedListener = listener; }
	public void setOnChannelUnlockedListener(OnChannelUnlockedListener listener) { onChannelUnlockedListener = listener; }
	public void setOnChannelJoinedListener(OnChannelJoinedListener listener) { onChannelJoinedListener = listener; }
	public void setOnChannelLeavedListener(OnChannelLeavedListener listener) { onChannelLeavedListener = listener; }
	public void setOnTrackDataRenderedListener(OnTrackDataRenderedListener listener) { onTrackDataRenderedListener = listener; }
	public void setOnTrackDataReceivedListener(OnTrackDataReceivedListener listener) { onTrackDataReceivedListener = listener; }
	public void setOnMessageReceivedListener(OnMessageReceivedListener listener) { onMessageReceivedListener = listener; }
	public void setOnCustomMessageReceivedListener(OnCustomMessageReceivedListener listener) { onCustomMessageReceivedListener = listener; }
	public void setOnKeepAliveReceivedListener(OnKeepAliveReceivedListener listener) { onKeepAliveReceivedListener = listener; }
	public void setOnLeavedByDuplicatedChannelLoginListener(OnLeavedByDuplicatedChannelLoginListener listener) { onLeavedByDuplicatedChannelLoginListener = listener; }
	public void setOnGroupListener(OnGroupListener listener) { onGroupListener = listener; }
	public void setOnGroupLockListener(OnGroupLockListener listener) { onGroupLockListener = listener; }

	/**
	 * AudioTrackRenderer reads the rendered-data listener here on every played block, so a
	 * listener set mid-session takes effect on the next block.
	 */
	public OnTrackDataReceivedListener getOnTrackDataReceivedListener() { return onTrackDataReceivedListener; }
	public OnTrackDataRenderedListener getOnTrackDataRenderedListener() { return onTrackDataRenderedListener; }
	public OnChannelJoinedListener getOnChannelJoinedListener() { return onChannelJoinedListener; }
	public OnChannelLeavedListener getOnChannelLeavedListener() { return onChannelLeavedListener; }
	public OnBufferingUpdatedListener getOnBufferingUpdatedListener() { return onBufferingUpdatedListener; }
	public OnCameraChangedListener getOnCameraChangedListener() { return onCameraChangedListener; }
	public OnCustomMessageReceivedListener getOnCustomMessageReceivedListener() { return onCustomMessageReceivedListener; }
}
