package com.zalmemex.tblockrtc2;

public enum TBlockRtcMediaConfiguration$CameraType
{
  BACK,  FRONT;
  /**
   * Each constant is one object for the whole process, so setName affects every user. name is null
   * until set.
   */
  String name;
  private TBlockRtcMediaConfiguration$CameraType() {
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
