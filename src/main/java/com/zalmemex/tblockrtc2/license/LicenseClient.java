/*
 * Checks a terminal license against a remote server and caches the verdict. checkLicense posts an
 * XML request on a background thread. The reply goes through LicenseHttpEvents, the shared
 * SaxXmlParser and its XML handler, then reaches LicenseResultHandler, which updates the
 * package-visible responded and licensed fields and calls TBlockLicenseEvents. Set the listener
 * before calling checkLicense, because the real verdict only arrives through onLicenseComplete.
 */
package com.zalmemex.tblockrtc2.license;

import android.content.Context;
import android.os.Handler;

import com.zalmemex.tblockrtc2.util.AsyncHttpEvents;
import com.zalmemex.tblockrtc2.util.AsyncHttpURLConnection;
import com.zalmemex.tblockrtc2.util.NetWorkUtil;
import com.zalmemex.tblockrtc2.util.SaxXmlParser;
import com.zalmemex.tblockrtc2.util.XmlMaker;

public class LicenseClient {
    public static final int LICENSE_RESPONSE = 10000;

    private final String serverUrl = "http://license.vendor.example:48080/terminal";

    TBlockLicenseEvents licenseEvents = null;
    /**
     * Starts as true, but checkLicense reads it only once responded is true.
     */
    boolean licensed = true;

    /**
     * Set to true only when the server returns a non-error result. From then on checkLicense
     * answers from the cached value without contacting the server.
     */
    boolean responded = false;

    private Context context = null;

    SaxXmlParser xmlParser = null;

    Handler handler;
    AsyncHttpEvents httpEvents;

    private static LicenseClient instance = null;

    public LicenseClient(Context context) {
        // LicenseResultHandler uses the implicit Handler constructor, which binds to the calling
        // thread's Looper. So this constructor must run on a thread that has one.
        this.handler = new LicenseResultHandler(this);
        this.httpEvents = new LicenseHttpEvents(this);
        this.context = context;
        xmlParser = SaxXmlParser.getInstance();
        // The parser is a process-wide singleton, so the most recently constructed client receives
        // every parsed license reply.
        xmlParser.setHandler(handler);
    }

    /**
     * Returns true as soon as the request thread starts; the outcome arrives later through
     * httpEvents.
     */
    private boolean postXml(String xml) {
        AsyncHttpURLConnection httpConnection = new AsyncHttpURLConnection(AsyncHttpURLConnection.HTTP_POST_METHOD, serverUrl, xml, httpEvents);
        httpConnection.send();

        return true;
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static LicenseClient getInstance(Context context) {
        if(instance == null) {
            instance = new LicenseClient(context);
        }
        return instance;
    }

    /**
     * Before a definitive answer, this returns true and starts a new request on each call. After
     * one, it returns the cached licensed value.
     */
    public boolean checkLicense(String accessToken, String tbleToken) {
        boolean ret = true;

        if(responded) {
            ret = licensed;
        } else {
            String macAddress = NetWorkUtil.getMacAddress(context);

            String xml = XmlMaker.makeLicenseXML(accessToken, context.getPackageName(), macAddress, tbleToken);
            ret = postXml(xml);
        }

        return ret;
    }

    public void setLicenseEvents(TBlockLicenseEvents events) {
        this.licenseEvents = events;
    }
}
