package com.zalmemex.tblockrtc2;

/**
 * Video codec choice. The default configuration uses H264.
 */
public enum TBlockRtcMediaConfiguration$VideoCodec
{
  VP8,  VP9,  H264;

  private TBlockRtcMediaConfiguration$VideoCodec()
  {
  }
}
