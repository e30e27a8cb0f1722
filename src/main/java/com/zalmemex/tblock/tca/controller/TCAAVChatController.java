/*
 * Exposes audio and video call controls as one shared object. Media settings, camera calls and
 * setVideoView go straight to the TCAClient singleton. The two listener setters store their
 * listeners on the TCAController singleton instead, and its event router then delivers chat and
 * RTC events to them.
 */
package com.zalmemex.tblock.tca.controller;

import com.zalmemex.tblock.tca.TCAClient;
import com.zalmemex.tblock.tca.controller.listener.AVChatListener;
import com.zalmemex.tblock.tca.controller.listener.RTCEventListener;

import org.webrtc.SurfaceViewRenderer;

public class TCAAVChatController extends TCAChatController {
    /**
     * Starts null and is filled by the first getInstance call; later calls return the same object.
     */
    protected static TCAAVChatController instance = null;

    public static TCAAVChatController getInstance() {
        if (instance == null) {
            instance = new TCAAVChatController();
        }
        return instance;
    }

    public boolean getStats(boolean enable) { return TCAClient.getInstance().getStats(enable); }

    /**
     * The listener is kept on TCAController.getInstance(), not on this object, and gets each chat
     * callback that TCAEventRouter forwards while that field holds it.
     */
    public void setAVChatListener(AVChatListener avChatListener) { TCAController.getInstance().setChatListener(avChatListener); }

    public void setAudioCaptureOn(boolean isOn) { TCAClient.getInstance().setAudioCaptureOn(isOn); }
    public void setAudioEnable(boolean audioEnable) { TCAClient.getInstance().setAudioEnable(audioEnable); }

    public void setCameraType(int type) { TCAClient.getInstance().setCameraType(type);}
    public void setOrientation(int orientationType) { TCAClient.getInstance().setOrientation(orientationType); }

    /**
     * RTC events follow the same path: stream and stats events reach this listener through the
     * TCAController singleton's router.
     */
    public void setRtcEventListener(RTCEventListener rtcEventListener) { TCAController.getInstance().setRtcEventListener(rtcEventListener); }

    public void setVideoCaptureOn(boolean isOn) { TCAClient.getInstance().setVideoCaptureOn(isOn); }
    public void setVideoEnable(boolean videoEnable) { TCAClient.getInstance().setVideoEnable(videoEnable); }
    public void setVideoFrameRateMax(int frameRateMax) { TCAClient.getInstance().setVideoFrameRateMax(frameRateMax); }
    public void setVideoFrameRateMin(int frameRateMin) { TCAClient.getInstance().setVideoFrameRateMin(frameRateMin); }
    public void setVideoHeightMax(int heightMax) { TCAClient.getInstance().setVideoHeightMax(heightMax); }
    public void setVideoHeightMin(int heightMin) { TCAClient.getInstance().setVideoHeightMin(heightMin); }
    /**
     * Binds the local and remote renderers to the given media session and returns whatever boolean
     * the client reports.
     */
    public boolean setVideoView(String mediaSessionId, SurfaceViewRenderer localView, SurfaceViewRenderer remoteView) { return TCAClient.getInstance().setVideoView(mediaSessionId, localView, remoteView); }
    public void setVideoWidthMax(int widthMax) { TCAClient.getInstance().setVideoWidthMax(widthMax); }
    public void setVideoWidthMin(int widthMin) { TCAClient.getInstance().setVideoWidthMin(widthMin); }
    public void switchCamera() { TCAClient.getInstance().switchCamera(); }
}
