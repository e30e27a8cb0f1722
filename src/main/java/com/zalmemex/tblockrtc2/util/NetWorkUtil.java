package com.zalmemex.tblockrtc2.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Device network facts sent with the licence request.
 */
public class NetWorkUtil {
    /**
     * The Wi-Fi MAC address as WifiManager reports it, or "" when there is no Wi-Fi information.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (wifiManager != null) ? wifiManager.getConnectionInfo() : null;
        return (wifiInfo != null) ? wifiInfo.getMacAddress() : "";
    }
}
