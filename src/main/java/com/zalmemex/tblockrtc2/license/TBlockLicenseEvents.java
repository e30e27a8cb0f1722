package com.zalmemex.tblockrtc2.license;

/**
 * Receives the outcome of LicenseClient.checkLicense.
 */
public interface TBlockLicenseEvents {
    void onLicenseComplete(boolean licensed);

    void onLicenseError(String message);
}
