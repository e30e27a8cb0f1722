package com.zalmemex.tblockrtc2;

/**
 * Fields are public and mutable. The constructor takes max width, max height, min width, min
 * height, image format, max rate, min rate, with max before min.
 */
public class TBlockRtcMediaConfiguration$VideoFormat
{
  public int widthMin;
  public int widthMax;
  public int heightMin;
  public int heightMax;
  public int imageFormat;
  public double frameRateMin;
  public double frameRateMax;

  public TBlockRtcMediaConfiguration$VideoFormat(int widthMax, int heightMax, int widthMin, int heightMin, int imageFormat, double frameRateMax, double frameRateMin)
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
