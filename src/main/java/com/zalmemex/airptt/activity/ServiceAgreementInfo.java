/*
 * Shows the terms-of-use or privacy document in a WebView, chosen by the INFO_TYPE extra and the
 * device language. The URL is a fixed base plus a language-specific page. A spinner dialog can be
 * shown and hidden around loading, and it is dismissed when the activity is destroyed.
 */
package com.zalmemex.airptt.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

import java.util.Locale;

public class ServiceAgreementInfo extends RootActivity implements View.OnClickListener {

	/**
	 * These are the values accepted in the INFO_TYPE extra; ServiceAgreement sends one of these
	 * two.
	 */
	public static final String INFO_TYPE_TERMOFUSE ="termofuse";
	public static final String INFO_TYPE_PRIVACY ="privacy";
	public static final String INFO_TYPE ="INFO_TYPE";
	
	//view declaration
	private TextView titleView;
	private Button closeButton;
	
	private WebView webView;
	
	ProgressDialog progressDialog;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button reuses the cancel button's id from the agreement layout.
		case R.id.service_agreement_cancel_btn:
			finish(); 			
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(getClass().getSimpleName(), "onCreate");
        
    	setContentView(R.layout.service_agreement_info);
    	
    	String info_type =getIntent().getStringExtra(INFO_TYPE);

    	titleView = (TextView)this.findViewById(R.id.service_agreement_info_title);
    	closeButton = (Button)this.findViewById(R.id.service_agreement_cancel_btn);
    	webView = (WebView)this.findViewById(R.id.service_agreement_info_webview);
    	
    	closeButton.setOnClickListener(this);

        webView.setWebViewClient(new AgreementWebViewClient(this));
        
        StringBuffer sb = new StringBuffer();
  	  
  	    String language = Locale.getDefault().getLanguage();
  	    // An unsupported language falls back to "en", so only "ko" selects the Korean pages and
  	    // every other language gets the English ones.
  	    if( !PlayerService.isSupportedLanguage(language) ) {
  	        language = "en";
  	    }
  	    
  	    sb.append("http://vendor.example/");
  	    
  	    // An INFO_TYPE that matches neither constant leaves the title unset and loads only the
  	    // base address.
  	    if( INFO_TYPE_TERMOFUSE.equals(info_type))
  	    {
    	    titleView.setText(getString(R.string.service_agreement_info_termofuse));
  	    	if( language.equals("ko") ) {
  	  	    	sb.append("korean/termsofuse_ko.html");
  	    	}else{
  	    	    sb.append("termsofuse_en.html");
  	    	}
  	    }
  	    else if( INFO_TYPE_PRIVACY.equals(info_type))
  	    {
  	    	titleView.setText(getString(R.string.service_agreement_privacy));
  	    	if( language.equals("ko") ) {
  	  	    	sb.append("korean/privacy_ko.html");
  	    	}else{
  	    	    sb.append("privacy_en_new.html");
  	    	}
  	    }   
        
 	    // LOAD_NO_CACHE makes each opening fetch the page from the network rather than from a
 	    // cached copy.
 	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 	    webView.loadUrl(sb.toString());        
    }
    
    public void showProgress(){
    	// Any existing dialog is dismissed first, so repeated calls never leave more than one
    	// spinner showing.
    	hideProgress();
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    
  	    progressDialog.setMessage("Loading...");
   	    // Back cancels the spinner and runs AgreementCancelListener, but touches outside it do
   	    // not.
   	    progressDialog.setCancelable(true);
   	    progressDialog.setCanceledOnTouchOutside(false);
    	progressDialog.setOnCancelListener(new AgreementCancelListener(this));
    	progressDialog.show();
    }
    
    public void hideProgress(){
    	if(progressDialog!=null){
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
    
	@Override
	protected void onDestroy() {
		if(Logger.isInfoEnabled()) {
			Logger.info(getClass().getSimpleName(), "onDestroy");
		}
		// Dismissed before destruction so the dialog does not outlive its window.
		hideProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if(Logger.isInfoEnabled()) {
			Logger.info(getClass().getSimpleName(), "onResume");
		}

		super.onResume();
	}
    
}
