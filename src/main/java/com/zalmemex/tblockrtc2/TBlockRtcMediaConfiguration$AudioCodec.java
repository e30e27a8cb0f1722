package com.zalmemex.tblockrtc2;

/**
 * Audio codec choice. The default configuration uses OPUS.
 */
public enum TBlockRtcMediaConfiguration$AudioCodec
{
  OPUS,  ISAC,  PCMU;

  private TBlockRtcMediaConfiguration$AudioCodec()
  {
  }
}
