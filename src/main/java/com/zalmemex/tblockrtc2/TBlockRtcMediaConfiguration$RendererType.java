package com.zalmemex.tblockrtc2;

/**
 * Renderer choice. The default configuration uses OPENGLES.
 */
public enum TBlockRtcMediaConfiguration$RendererType
{
  NATIVE,  OPENGLES;

  private TBlockRtcMediaConfiguration$RendererType()
  {
  }
}
