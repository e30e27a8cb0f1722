/*
 * Receives the outcome of the license HTTP request, on the request thread rather than the handler
 * thread. A 200 body goes to the shared XML parser. Any failure is reported as licensed without
 * caching it, so the next checkLicense sends again.
 */
package com.zalmemex.tblockrtc2.license;

import com.zalmemex.tblockrtc2.util.AsyncHttpEvents;

class LicenseHttpEvents implements AsyncHttpEvents {
    final LicenseClient client;

    LicenseHttpEvents(LicenseClient client) {
        this.client = client;
    }

    @Override
    public void onHttpComplete(String xml) {
        client.xmlParser.parserXml(xml);
    }

    @Override
    public void onHttpError(String xml) {
        client.responded = false;
        client.licensed = true;

        if(client.licenseEvents != null) {
            client.licenseEvents.onLicenseComplete(client.licensed);
        }
    }
}
