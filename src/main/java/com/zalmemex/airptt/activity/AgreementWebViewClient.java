/*
 * Links the agreement page's web loading to a progress indicator on the shared
 * ServiceAgreementInfo. The indicator is shown when a page starts loading and hidden when loading
 * finishes or fails.
 */
package com.zalmemex.airptt.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AgreementWebViewClient extends WebViewClient {
    final ServiceAgreementInfo agreementInfo;

    AgreementWebViewClient(ServiceAgreementInfo agreementInfo) {
        this.agreementInfo = agreementInfo;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        agreementInfo.hideProgress();
        super.onPageFinished(webview, url);
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        agreementInfo.showProgress();
        super.onPageStarted(webview, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
        // Hiding here as well means a failed load clears the indicator without relying on
        // onPageFinished.
        agreementInfo.hideProgress();
        super.onReceivedError(webview, errorCode, description, failingUrl);
    }
}
