/*
 * Login screen that fills the ID and password boxes and three option checkboxes from the
 * WalkieTalkie_DATA preferences. It then either returns the credentials at once when auto-login is
 * stored, or waits for the login button. A login press encrypts the password when no encrypted
 * value is held and stores or clears the raw password. It then starts WalkieTalkie with the ID,
 * encrypted password, IP, domain, gateway port and check states. The checkbox listener classes
 * write straight into this activity's package-visible fields and widgets. The duplicate-login
 * alert returns with request code 2, and any other OK result is read as a new IP.
 */
package com.zalmemex.airptt.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTHttpClient;
import com.zalmemex.airptt.core.PTTStaticFunction;
import com.zalmemex.airptt.popup.CommonPopup;
import com.zalmemex.airptt.popup.OneButtonAlertPopup;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.statistics.IconBadgeManager;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

/********************************************************************/
/**                                                         		*/
/**  login.java       											 	*/
/**                                                             	*/
/********************************************************************/
public class login extends RootActivity implements View.OnClickListener{
	
	/**********************************************************************/
	/***********************    Declare Variable    ***********************/
	/**********************************************************************/
	String			encryptedPassword = "";
	/**
	 * userId and rawPassword hold preference values until a login press or returnResult replaces
	 * them with the boxes' text; gwPort only ever comes from wtConst.GW_HTTP_PORT.
	 */
	String			userId, rawPassword, userDomain, userIp, gwPort;
	Button			loginButton, popupButton;
	EditText		userIdEdit, passwordEdit;
	CheckBox		saveIdCheck, savePasswordCheck, autoLoginCheck;
	/**
	 * The three Enabled flags start from preferences and are then kept current by the checkbox
	 * listeners; requestAutoLogin is copied from PlayerService at load.
	 */
	boolean			saveIdEnabled, savePasswordEnabled, autoLoginEnabled, requestAutoLogin;
	TextView		selectModeLink;
	String			linkText;
	LinearLayout	hiddenLayout, koreanLayout;
	boolean exitType;
	Bundle			intentExtras = null;
	

	/**********************************************************************/
	/*****************************    Method    ***************************/
	/**********************************************************************/
	private void loadPreferences() {
		// Mode 0 is Context.MODE_PRIVATE. When nothing is stored, the ID and IP are empty, save-ID
		// is on, and save-password and auto-login are off.
		SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", 0);
		userId = pref.getString("tmp_userId", "");
		userIp = pref.getString("tmp_userIP", "");
		gwPort = String.valueOf(wtConst.GW_HTTP_PORT);
		saveIdEnabled = pref.getBoolean("tmp_LOAD_LOGIN_SAVE_CHECK", true);
		savePasswordEnabled = pref.getBoolean("tmp_LOAD_LOGIN_PW_SAVE_CHECK", false);
		autoLoginEnabled = pref.getBoolean("tmp_LOAD_LOGIN_AUTO_CHECK", false);

		// The stored encrypted password is loaded only for auto-login. Otherwise encryptedPassword
		// stays empty, so a login press encrypts the box text.
		if (autoLoginEnabled) {
			encryptedPassword = pref.getString("LOAD_LOGIN_PASSWORD", "");
		}

		// With the flag off, rawPassword stays null here.
		if (savePasswordEnabled == true) {
			rawPassword = pref.getString("LOAD_LOGIN_RAW_PASSWORD", "");
		}
		requestAutoLogin = PlayerService.requestIsAutoLogin;
		
	} // End of loadPreferences

	
	/**
	 * Hands the credentials back as RESULT_OK under wtConst.RESULT and finishes, instead of
	 * starting WalkieTalkie. onCreate calls it when auto-login is stored. It skips the empty
	 * domain-and-IP check and sends no REQUEST_LOGIN_BUTTON.
	 */
	private void returnResult() {
		userId = userIdEdit.getEditableText().toString();	
		rawPassword = passwordEdit.getEditableText().toString();
        
		// A held encrypted password is sent as is; only an empty one is derived from the box text.
		if (encryptedPassword.equals("")) {
			encryptedPassword = PTTStaticFunction.getEncryptPassword(rawPassword);
		}
	
		// The domain is taken from the ID as typed, before line breaks and surrounding spaces are
		// stripped on the next line.
		userDomain = PTTHttpClient.getIdDomain(userId);
		userId = userId.replace("\r", "").replace("\n", "").trim();
		
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		
		bundle.putString("POPUP_USERID", userId);
		bundle.putString("POPUP_USERPASSWD", encryptedPassword);
		bundle.putString("POPUP_USERIP", userIp);

		bundle.putString("POPUP_USERDOMAIN", userDomain);
		bundle.putString("AirPTTGWPort", gwPort);

		bundle.putBoolean("POPUP_SAVEID", saveIdCheck.isChecked());
		bundle.putBoolean("POPUP_SAVEPW", savePasswordCheck.isChecked());
		bundle.putBoolean("POPUP_AUTOLOGIN", autoLoginCheck.isChecked());

		intent.putExtra(wtConst.RESULT,bundle);

		setResult(RESULT_OK, intent);
		finish();
		
	}
	

	/*
	 * Login Screen에서 입력된 ID, Password가 빈값이 아닌지 체크 함 
	 */
	void addTextWatchers() {
        // These are attached after onCreate has filled the boxes, so those first setText calls do
        // not reach the watchers.
        userIdEdit.addTextChangedListener(new UserIdWatcher(this));
        passwordEdit.addTextChangedListener(new PasswordWatcher(this));
	}
  
	/**
	 * Request code 2 is the duplicate channel login alert from onCreate. Closing it stores 0,
	 * which the check in onCreate treats as nothing pending. Any other request returning
	 * RESULT_OK, such as the IP popup with code 1, is read as a new user IP.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Logger.debug(getClass().getSimpleName(), "onActivityResult " + "requestCode="+requestCode+", resultCode="+resultCode+", data="+data);

		if(2 == requestCode){
			/* 채널 중복 로그인 알림 후 시간값 리셋 */
			PlayerService.saveDuplicatedChannelLoginTime(this, 0L);

		}else if(resultCode == RESULT_OK){

			Bundle bundle = data.getBundleExtra(wtConst.RESULT);
			userIp = bundle.getString("POPUP_USERIP");	
		}
		
	}

	@Override
	public void onBackPressed()	{
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onBackPressed b_exit_type=" + exitType); 
		
		finish();
			
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.login:	// LOGIN 클릭 이벤트
	        
			userId = userIdEdit.getEditableText().toString();
			rawPassword = passwordEdit.getEditableText().toString();
			
			if (encryptedPassword.equals("")) {
				encryptedPassword =  PTTStaticFunction.getEncryptPassword(rawPassword);
			}

			// The raw password is written when saving is on and blanked otherwise; commit writes
			// synchronously before the screen moves on.
			if(savePasswordEnabled){
				SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", 0);
				SharedPreferences.Editor edit = pref.edit(); //데이터 기록을 위해 Editor를 이용
				edit.putString("LOAD_LOGIN_RAW_PASSWORD",     rawPassword);
				edit.commit();
			}
			else{
				SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", 0);
				SharedPreferences.Editor edit = pref.edit(); //데이터 기록을 위해 Editor를 이용
				edit.putString("LOAD_LOGIN_RAW_PASSWORD",    "");
				edit.commit();
			}

	
			userDomain = PTTHttpClient.getIdDomain(userId);
	
			// Login is refused only when both the domain and the IP are empty; either one alone is
			// enough to go on.
			if ("".compareTo(userDomain) == 0 && "".compareTo(userIp) == 0) {
		
				Toast alert = Toast.makeText(this, getString(R.string.WALKIETALKIE_254), Toast.LENGTH_SHORT); 
				alert.setGravity(Gravity.CENTER, 0, 0);
				alert.show();
				// The refused press's encryption is not kept: the next press encrypts the box again.
				encryptedPassword = "";
					
			} else {

				// With auto-login checked, app mode 2 is set in PlayerService and saved as
				// APPLICATION_MODE before WalkieTalkie starts.
				if (autoLoginCheck.isChecked() == true) {
					PlayerService.nAppMode = 2;

					SharedPreferences.Editor pref = getSharedPreferences("WalkieTalkie_DATA", 0).edit();
					pref.putInt("APPLICATION_MODE", PlayerService.nAppMode);
					pref.commit();
				}
   
				// As in returnResult, the domain above was derived before this stripping.
				userId = userId.replace("\r", "").replace("\n", "").trim();

				// selectMode.instance is set in that screen's onCreate and cleared in its
				// onDestroy, so non-null means it still exists; it is finished so it does not stay
				// behind WalkieTalkie.
				if(selectMode.instance!=null){
					selectMode.instance.finish();
				}
				
				Bundle bundle = new Bundle();
            	// The bundle goes under the key data and, unlike returnResult, carries
            	// REQUEST_LOGIN_BUTTON true; transitions are turned off and this screen finishes
            	// after launching.
            	Intent intent = new Intent(this, WalkieTalkie.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				
				bundle.putString("POPUP_USERID", userId);	
				bundle.putString("POPUP_USERPASSWD", encryptedPassword);
				bundle.putString("POPUP_USERIP", userIp);

				bundle.putString("POPUP_USERDOMAIN", userDomain);
				bundle.putString("AirPTTGWPort", gwPort);
				
				bundle.putBoolean("POPUP_SAVEID", saveIdCheck.isChecked());	
				bundle.putBoolean("POPUP_SAVEPW", savePasswordCheck.isChecked());	
				bundle.putBoolean("POPUP_AUTOLOGIN", autoLoginCheck.isChecked());	
            	bundle.putBoolean("REQUEST_LOGIN_BUTTON", true);	

		        intent.putExtra("data", bundle);
            	startActivity(intent); 
            	overridePendingTransition(0,0);
            	
            	finish();
				
			}
	        
		break;
		
		
		/*******************************************************************/			
		/**        IP SETTING 클릭 이벤트 (Popup 호출)					   */		
		/*******************************************************************/			
		case R.id.ipsetting:
			// Opens the IP setting popup with the current IP and popup type 16 under request code
			// 1; the chosen IP comes back through onActivityResult.
			Bundle bundle = new Bundle();

		    bundle.putString("POPUP_USERIP", userIp);
		    bundle.putInt(wtConst.POPUP_TYPE, 16);
		    WalkieTalkie.startActivityForResult(this, CommonPopup.class, bundle, 1);
		break;
		
		
		/*******************************************************************/			
		/**     Select Mode Return button(Action)					 	  */		
		/*******************************************************************/			
		case R.id.return_select_mode:
			// If the selection screen still exists, finishing this one is the whole step;
			// otherwise a new one is started before this screen finishes.
			if(selectMode.instance!=null){
				finish();	
			}else{
				Intent intent = new Intent(login.this, selectMode.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				startActivity(intent);
				overridePendingTransition(0,0);
               	finish();
			}
			
		break;
		
	}
		
	}

	
	/**
	 * <pre>
	 * 액티비티가 처음 생성될 때 실행됨.
	 *
	 * 화면에 보여질 컴포넌트를 정의하고, 버튼과 같은 화면 구성요소를 초기화함.
	 *
	 * @param savedInstanceState
	 *  	    마지막으로 저장된 데이터를 가지고 있는 객체
	 * </pre>
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences load before the layout is set, and the widgets are filled from them before
		// any listener or watcher is attached.
		super.onCreate(savedInstanceState);
		
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onCreate"); 

		FileLogger.write("login", "onCreate", "begin");

		Intent intent = getIntent();
		intentExtras = intent.getBundleExtra(wtConst.BUNDLE);	
		
		loadPreferences();
				
		if (intentExtras != null) exitType = intentExtras.getBoolean("EXIT_TYPE", true);
		else exitType = true;
				
		setContentView(R.layout.login);
		 
		hiddenLayout = (LinearLayout)findViewById(R.id.hiddenMode);
		
		IconBadgeManager.updateIconBadgeCount(true , login.this);
		
		// hiddenMode layout을 보일 것인지 여부
		hiddenLayout.setVisibility(View.GONE);

		/* 선언된 layout(hiddenMode)을 Gone 시키면서 PlayerService.nAppMode값을 Preference에 기록 */
		SharedPreferences.Editor pref = getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE).edit();		
		// The current PlayerService.nAppMode is saved as APPLICATION_MODE each time this screen is
		// created.
		pref.putInt("APPLICATION_MODE", PlayerService.nAppMode);
		pref.commit();

		linkText = this.getResources().getString(R.string.SELECT_MODE_78);
		selectModeLink = (TextView)findViewById(R.id.return_select_mode);
		SpannableString content = new SpannableString(linkText);
		
		// The underline covers the whole text, which is appended to any text the layout already
		// gives the link.
		content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		selectModeLink.append(content);
		
		selectModeLink.setOnClickListener(this);	
					
		/* Start of 각종 UIComponent 초기화 */

		//로그인 버튼
		loginButton = (Button)findViewById(R.id.login);
		//IP 설정 버튼
		popupButton = (Button)findViewById(R.id.ipsetting);

		//UserId Edit Box
		userIdEdit = (EditText)findViewById(R.id.etid);		
		userIdEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		//Password Edit Box
		passwordEdit = (EditText)findViewById(R.id.etpassword);		
		passwordEdit.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		//사용자 ID를 저장에 대한 체크
		saveIdCheck = (CheckBox)findViewById(R.id.idcheck);
		//Auto Login 여부를 결정함.
		autoLoginCheck = (CheckBox)findViewById(R.id.logincheck);
		//Password Save여부를 결정함.
		savePasswordCheck = (CheckBox)findViewById(R.id.pwdcheck);
		//국가별 default value set
		koreanLayout = (LinearLayout)findViewById(R.id.korean_mode);

		// end of "각종 UIComponent 초기화".

		//각종 UIComponent Event Listener 등록
		loginButton.setOnClickListener(this);
		popupButton.setOnClickListener(this);
		

		userIdEdit.setText(userId);
		passwordEdit.setText(rawPassword);
		saveIdCheck.setChecked(saveIdEnabled);
		savePasswordCheck.setChecked(savePasswordEnabled);
		
		String country = getResources().getConfiguration().locale.getLanguage();
		if(country.equalsIgnoreCase("ko")){
			koreanLayout.setVisibility(View.VISIBLE);
		}else{
			koreanLayout.setVisibility(View.GONE);
		}
		
        // The button starts disabled when either box is empty, e.g. a saved ID with no saved
        // password.
        if (userIdEdit.getText().toString().length() == 0 || passwordEdit.getText().toString().length() == 0) {
        	loginButton.setEnabled(false);
        }

        addTextWatchers();

        // No checkbox listeners are attached yet, so these setChecked calls do not run
        // AutoLoginCheckListener, and the save boxes are locked by hand as that listener would do.
        if (requestAutoLogin) {
        	saveIdCheck.setEnabled(false);
			savePasswordCheck.setEnabled(false);
			// A requested auto-login only checks the box here; the returnResult call below still
			// depends on the stored autoLoginEnabled.
			autoLoginCheck.setChecked(requestAutoLogin);
        }
        else {
        	autoLoginCheck.setChecked(autoLoginEnabled);
	        if (autoLoginEnabled) {
	        	saveIdCheck.setEnabled(false);
				savePasswordCheck.setEnabled(false);
			}
        }

        /** 사용자 ID 저장에 대한 CheckBox Event 정의 */
        saveIdCheck.setOnCheckedChangeListener(new SaveIdCheckListener(this));

        /** 로그인 상태 유지에 대한 CheckBox Event 정의 */
        autoLoginCheck.setOnCheckedChangeListener(new AutoLoginCheckListener(this));

        /** 비밀번호 저장에 대한 CheckBox Event 정의 */
        savePasswordCheck.setOnCheckedChangeListener(new SavePasswordCheckListener(this));

        //if 자동로그인 체크박스가 체크된 상태면
        if (autoLoginEnabled) {
        	// With auto-login stored, the screen finishes at once with the credentials as its
        	// result; the remaining steps of onCreate still run on the finishing activity.
        	returnResult();
        }
       
        if (userId.length() != 0){
        	passwordEdit.requestFocus();  	
        }
		
        /* If Duplicated Channel Login Exist */
		if(0L < PlayerService.loadDuplicatedChannelLoginTime(this, 0L)){
			StringBuffer	buffer = new StringBuffer().append(getString(R.string.WALKIETALKIE_356));
			Intent alertIntent = new Intent(this, OneButtonAlertPopup.class);
			alertIntent.putExtra("message",     buffer.toString());
	    	startActivityForResult( alertIntent, 2);	
		}
 		
        FileLogger.write("login", "onCreate", "end"); 

	} // End of onCreate()

	/**
	 * <pre>
	 * 화면에 보이지 않게 되거나 종료될 때 실행됨.
	 * </pre>
	 */
	@Override
	protected void onDestroy() {
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onDestroy");
		
		FileLogger.write("login", "onDestroy", "begin");

		super.onDestroy();

		// An empty userId passes 0 to saveAppMode; userId comes from preferences unless a login
		// press or returnResult replaced it.
		if (userId.length() <= 0) {
			saveAppMode(0);
		}

		FileLogger.write("login", "onDestroy", "end");
	}

	/**
	 * <pre>
	 * 액티비티가 보여질 때 실행됨.
	 *
	 * 액티비티가 초기화되었거나 다른 액티비티에 의해 가려졌다가 다시 보여질 때 실행됨.
	 * </pre>
	 */
	@Override
	protected void onResume() {
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onResume");  
		
		FileLogger.write("login", "onResume", "begin");
				
		super.onResume();
		
		FileLogger.write("login", "onResume", "end");
	}
}
// End of login.java
