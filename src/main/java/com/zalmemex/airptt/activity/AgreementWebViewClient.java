package com.zalmemex.airptt.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The progress indicator follows page loading: shown on start, hidden on finish or on error, so a
 * failed load does not leave it showing.
 */
class AgreementWebViewClient extends WebViewClient {
    final ServiceAgreementInfo agreementInfo;

    AgreementWebViewClient(ServiceAgreementInfo serviceagreementinfo) {
        agreementInfo = serviceagreementinfo;
    }

    @Override
    public void onPageFinished(WebView webview, String s) {
        agreementInfo.hideProgress();
        super.onPageFinished(webview, s);
    }

    @Override
    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        agreementInfo.showProgress();
        super.onPageStarted(webview, s, bitmap);
    }

    @Override
    public void onReceivedError(WebView webview, int i, String s, String s1) {
        agreementInfo.hideProgress();
        super.onReceivedError(webview, i, s, s1);
    }
}
