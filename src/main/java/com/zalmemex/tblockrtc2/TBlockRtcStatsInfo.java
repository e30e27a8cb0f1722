/*
 * A mutable holder with no logic: five string fields, each null until its setter runs, and getters
 * that return them as stored. Values are not parsed or checked, so callers format numbers
 * themselves; a width of 1280 is set as "1280".
 */
package com.zalmemex.tblockrtc2;

/**
 * One direction's video stats as strings, as TBlockRtcJson puts them into the stats JSON.
 */
public class TBlockRtcStatsInfo {
    private String videoWidth;
    private String videoHeight;
    private String frameRate;
    /**
     * bandWidth and availableBandwidth are separate fields, and setting one leaves the other
     * unchanged.
     */
    private String bandWidth;
    private String availableBandwidth;

    public String getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(String videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(String videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(String bandWidth) {
        this.bandWidth = bandWidth;
    }

    public String getAvailableBandwidth() {
        return availableBandwidth;
    }

    public void setAvailableBandwidth(String availableBandwidth) {
        this.availableBandwidth = availableBandwidth;
    }
}
