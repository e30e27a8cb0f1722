/*
 * Holds the media settings the controller passes to the peer: renderer, codecs, bandwidths, camera
 * and the accepted receive video format. All fields are set by one of the two constructors and
 * exposed by getters. receiverVideoFormat is the exception, since setReceiverVideoFormat changes
 * the fields of the existing instance, so anyone holding that object sees the change. The
 * controller reads getCameraType during initialize and keeps it to decide preview mirroring.
 */
package com.zalmemex.tblockrtc2;

import android.graphics.ImageFormat;

/**
 * The defaults are OPENGLES, OPUS, H264 and the front camera, with audio and video bandwidth,
 * sample rate and channels at 0. The receiver format defaults to 1280x768 for both max and min,
 * image format YUV_420_888, and 15 to 30 fps.
 */
public class TBlockRtcMediaConfiguration
{
  private CameraType cameraType;
  private RendererType rendererType;
  private AudioCodec audioCodec;
  private int audioBandwidth;
  private int audioSamplerate;
  private int audioChannels;
  private VideoCodec videoCodec;
  private int videoBandwidth;
  private int videoBelowMinBitrate;
  private VideoFormat receiverVideoFormat;

  public TBlockRtcMediaConfiguration()
  {
    this.rendererType = RendererType.OPENGLES;
    this.audioCodec = AudioCodec.OPUS;
    this.audioBandwidth = 0;
    this.audioSamplerate = 0;
    this.audioChannels = 0;
    this.videoCodec = VideoCodec.H264;
    this.videoBandwidth = 0;
    // videoBelowMinBitrate defaults to 30, unlike the other bandwidth values, which default to 0.
    this.videoBelowMinBitrate = 30;
    // The arguments follow VideoFormat's order: max width, max height, min width, min height,
    // format, max fps, min fps. So 30.0 is the maximum rate and 15.0 the minimum.
    this.receiverVideoFormat = new VideoFormat(1280, 768, 1280, 768, ImageFormat.YUV_420_888, 30.0D, 15.0D);
    this.cameraType = CameraType.FRONT;
  }

  /**
   * Values are stored without checks. A null receiverVideoFormat makes setReceiverVideoFormat
   * throw a NullPointerException. A null cameraType simply never matches FRONT in the controller.
   */
  public TBlockRtcMediaConfiguration(RendererType rendererType, AudioCodec audioCodec, int audioBandwidth, int audioSamplerate, int audioChannels, VideoCodec videoCodec, int videoBandwidth, int videoBelowMinBitrate, VideoFormat receiverVideoFormat, CameraType cameraType)
  {
    this.rendererType = rendererType;
    this.audioCodec = audioCodec;
    this.audioBandwidth = audioBandwidth;
    this.audioSamplerate = audioSamplerate;
    this.audioChannels = audioChannels;
    this.videoCodec = videoCodec;
    this.videoBandwidth = videoBandwidth;
    this.videoBelowMinBitrate = videoBelowMinBitrate;
    this.receiverVideoFormat = receiverVideoFormat;
    this.cameraType = cameraType;
  }

  public int getAudioBandwidth()
  {
    return this.audioBandwidth;
  }

  public int getAudioChannels()
  {
    return this.audioChannels;
  }

  public AudioCodec getAudioCodec()
  {
    return this.audioCodec;
  }

  public int getAudioSamplerate()
  {
    return this.audioSamplerate;
  }

  public CameraType getCameraType()
  {
    return this.cameraType;
  }

  /**
   * Returns the live object, not a copy, so changes through it reach this configuration.
   */
  public VideoFormat getReceiverVideoFormat()
  {
    return this.receiverVideoFormat;
  }

  public RendererType getRendererType()
  {
    return this.rendererType;
  }

  public int getVideoBandwidth()
  {
    return this.videoBandwidth;
  }

  public int getVideoBelowMinBitrate()
  {
    return this.videoBelowMinBitrate;
  }

  public VideoCodec getVideoCodec()
  {
    return this.videoCodec;
  }

  /**
   * Overwrites the fields of the current instance instead of replacing it. Min is not checked
   * against max.
   */
  public void setReceiverVideoFormat(int widthMax, int heightMax, int widthMin, int heightMin, int imageFormat, double frameRateMax, double frameRateMin)
  {
    this.receiverVideoFormat.widthMax = widthMax;
    this.receiverVideoFormat.heightMax = heightMax;
    this.receiverVideoFormat.widthMin = widthMin;
    this.receiverVideoFormat.heightMin = heightMin;
    this.receiverVideoFormat.imageFormat = imageFormat;
    this.receiverVideoFormat.frameRateMax = frameRateMax;
    this.receiverVideoFormat.frameRateMin = frameRateMin;
  }

  public enum AudioCodec
  {
    OPUS,  ISAC,  PCMU;
  }

  /**
   * The name field is separate from Enum.name() and starts null, so getName returns null until
   * setName is called. Because enum constants are singletons, a value set for a constant is shared
   * process-wide.
   */
  public enum CameraType
  {
    BACK,  FRONT;
    String name;

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
    }
  }

  public enum RendererType
  {
    NATIVE,  OPENGLES;
  }

  public enum VideoCodec
  {
    VP8,  VP9,  H264;
  }

  /**
   * Public mutable fields with no validation. The constructor takes maximums before minimums, the
   * reverse of the field order.
   */
  public static class VideoFormat
  {
    public int widthMin;
    public int widthMax;
    public int heightMin;
    public int heightMax;
    public int imageFormat;
    public double frameRateMin;
    public double frameRateMax;

    public VideoFormat(int widthMax, int heightMax, int widthMin, int heightMin, int imageFormat, double frameRateMax, double frameRateMin)
    {
      this.widthMax = widthMax;
      this.heightMax = heightMax;
      this.widthMin = widthMin;
      this.heightMin = heightMin;
      this.imageFormat = imageFormat;
      this.frameRateMax = frameRateMax;
      this.frameRateMin = frameRateMin;
    }
  }
}
