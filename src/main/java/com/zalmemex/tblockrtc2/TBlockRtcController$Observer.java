package com.zalmemex.tblockrtc2;

import android.graphics.Bitmap;

import java.util.LinkedList;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;

/**
 * Events from TBlockRtcController, each tagged with its connection ID. Local-stream events use the
 * local ID given to initialize.
 */
public abstract interface TBlockRtcController$Observer
{
  public abstract void onLocalDescription(String sdpType, String sdp, String connectionId);

  public abstract void onIceCandidate(IceCandidate candidate, String connectionId);

  public abstract void onIceCandidateRemoved(LinkedList<IceCandidate> candidates, String connectionId);

  public abstract void onLocalStreamConnected(String connectionId);

  public abstract void onLocalStreamAdded(MediaStream stream, String connectionId);

  public abstract void onRemoteStreamConnected(String connectionId);

  public abstract void onRemoteStreamAdded(MediaStream stream, String connectionId);

  public abstract void onLocalStreamRemoved(MediaStream stream, String connectionId);

  public abstract void onRemoteStreamRemoved(MediaStream stream, String connectionId);

  /**
   * errorCode carries the ERTIM codes or whatever code the peer reports.
   */
  public abstract void onError(String errorCode, String message);

  public abstract void onScreenShotCaptured(Bitmap bitmap, String connectionId);

public abstract void onStatUpdated(String stats);
}
