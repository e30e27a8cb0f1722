/*
 * Runs on the Looper thread and turns each LICENSE_RESPONSE message from the XML handler into the
 * client's cached verdict, then notifies the listener if one is set.
 */
package com.zalmemex.tblockrtc2.license;

import android.os.Handler;
import android.os.Message;

class LicenseResultHandler extends Handler {
    final LicenseClient client;

    LicenseResultHandler(LicenseClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg){
        switch (msg.what) {
            case LicenseClient.LICENSE_RESPONSE:

                // Once a verdict is cached, a further message only repeats it, and msg.obj is not
                // read.
                if(client.responded) {
                    if(client.licenseEvents != null) {
                        client.licenseEvents.onLicenseComplete(client.licensed);
                    }
                } else {
                    LicenseResponse response = (LicenseResponse) msg.obj;
                    // An error reply counts like a network failure: report licensed but leave
                    // responded false, so the next check asks again.
                    if(response.isError()) {
                        client.responded = false;
                        client.licensed = true;
                    } else {
                        String resultCode = response.getResultCode();

                        // Only this exact result code grants the license. Any other code caches
                        // licensed as false with responded true, so every later check returns
                        // false without a request.
                        if(resultCode.equals("RC00001")) {
                            client.responded = true;
                            client.licensed = true;
                        } else {
                            client.responded = true;
                            client.licensed = false;
                        }
                    }

                    if(client.licenseEvents != null) {
                        client.licenseEvents.onLicenseComplete(client.licensed);
                    }
                }
                break;
            default:
                break;
        }
    }
}
