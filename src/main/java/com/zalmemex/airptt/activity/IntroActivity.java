/*
 * Splash screen that shows a logo, loads stored settings, language, log level and login data into
 * PlayerService and WalkieTalkie statics, then hands off to IntroLauncher half a second later.
 * Login fields come from the private "WalkieTalkie_DATA" preferences, and the stored password is
 * loaded only when auto-login was saved as checked.
 */
package com.zalmemex.airptt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;

import java.io.File;

public class IntroActivity extends Activity {
	
	ImageView logoView ;
	boolean autoLoginChecked =false;
	boolean saveLoginChecked;
	boolean autoLoginRequested;
	String userIp = "";
	String userId = "";
	
	String portText = "";
	String password = "";
	
	String pendingValue = "";
	String userDomain = "";

	private void loadPreferences() {
		
		SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);

		userId = pref.getString("tmp_userId" , "");
		userIp = pref.getString("tmp_userIP","");
		
		// The port always comes from the constant, not from stored preferences.
		portText = String.valueOf(wtConst.GW_HTTP_PORT);

		
		saveLoginChecked = pref.getBoolean("tmp_LOAD_LOGIN_SAVE_CHECK", true);
		autoLoginChecked = pref.getBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", false);
		
		// The password stays empty unless auto-login was on; for example, auto=false leaves
		// password as "".
		if( autoLoginChecked ) password = pref.getString("LOAD_LOGIN_PASSWORD", "");
		
  		autoLoginRequested = PlayerService.requestIsAutoLogin;
  		
		
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.intro);
        
        logoView = (ImageView) findViewById(R.id.intro_logo);
        
        File file = new File(PlayerService.DIR_UUID + "/" + "defaultLogo.png");
		if(file.exists()){
			Bitmap bmpLogo = BitmapFactory.decodeFile(file.getAbsolutePath());
			// The launcher icon is set first so that measure(0,0), which measures with no size
			// limit, yields its natural size; the view is fixed to that size and the file's bitmap
			// is then drawn inside the same box.
			logoView.setImageResource(R.drawable.ic_launcher);
			logoView.measure(0, 0);
			
			ViewGroup.LayoutParams lp = logoView.getLayoutParams();
			lp.width = logoView.getMeasuredWidth();
			lp.height = logoView.getMeasuredHeight();
			logoView.setLayoutParams(lp);
			
			logoView.setImageBitmap(bmpLogo);
		}else{
        logoView.setBackgroundResource(R.drawable.ic_launcher);
		}

        WalkieTalkie.loadSharedPreference(this);
    	PlayerService.loadServiceAgreement(this);
    	
    	loadPreferences();
    	
      	PlayerService.setPhoneNumber(this);
      	PlayerService.loadCarrierName(this);
      	PlayerService.loadNetworkType(this);

      	CommonPopup.loadLanguage(this);
      	PlayerService.changeLanguage(PlayerService.lang, IntroActivity.this);
      	WalkieTalkie.loadAppDebugModeLevel(this);
      	PlayerService.setLogLevel(this, true);
      	
		FileLogger.configure(this);		
    	
     	PlayerService.loadRequestLoginInfo(this);

    	Handler handler = new Handler();
	        // The Handler is created on this thread, so the launcher runs on the main thread 500
	        // ms after onCreate returns, once all the loading above has finished.
	        handler.postDelayed(new IntroLauncher(this), 500);	//500ms
    }
}
