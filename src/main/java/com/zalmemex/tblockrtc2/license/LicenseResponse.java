package com.zalmemex.tblockrtc2.license;

/**
 * What LicenseXmlHandler read from the licence server's answer: the isError flag, the result
 * code and its message.
 */
public class LicenseResponse {
    private boolean error = false;
    private String resultCode;
    private String resultMsg;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
