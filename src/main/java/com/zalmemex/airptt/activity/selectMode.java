package com.zalmemex.airptt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

/********************************************************************/
/**                                                         		*/
/**  selectMode.java       											 	*/
/**                                                             	*/
/**     - 회원 선택 화면 - 								      	*/
/********************************************************************/
public class selectMode extends RootActivity implements View.OnClickListener{
	
	/**********************************************************************/
	/***********************    Declare Variable    ***********************/
	/**********************************************************************/	
	Button roamingButton, loginButton;
	/**
	 * Handle to the live screen, set in onCreate and cleared in onDestroy. The login screen checks
	 * it to finish this screen after logging in, or to return here instead of starting a new one.
	 */
	public static selectMode instance = null;

	/**********************************************************************/
	/*****************************    Method    ***************************/
	/**********************************************************************/

	@Override
	public void onBackPressed()	{
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onBackPressed");
		
		//selectMode 화면 - 뒤로가기 버튼 눌렀을 경우 - 현재 앱 모드를 결과로 전달하고 화면 종료
		Intent intent = new Intent();
	    // The result is the app mode as a plain int, not a bundle.
	    intent.putExtra(wtConst.RESULT, PlayerService.nAppMode);
	    setResult(RESULT_OK, intent);
	    
	    finish();
	}

	/**
	 * <pre>
	 * 버튼 클릭시 수행되는 메소드 
	 * 
	 * @param v
	 * 		 버튼 객체
	 * </pre>
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.btnRoaming:
			// This screen stays open underneath the agreement screen.
			Intent intentRoaming = new Intent(selectMode.this, ServiceAgreement.class);
			intentRoaming.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentRoaming.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentRoaming);
			overridePendingTransition(0,0);
			
		break;
		case R.id.btnLogin:
			// This screen is not finished here. The login screen finishes it through instance
			// after a successful login, or returns to it.
			Intent intentLogin = new Intent(selectMode.this, login.class);
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentLogin);
			overridePendingTransition(0,0);
			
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
		super.onCreate(savedInstanceState);
		// Set before anything else, so the login screen can see this screen as soon as it exists.
		instance = this;
		Logger.debug(getClass().getSimpleName(), "onCreate");
		setContentView(R.layout.select_mode);
		
		roamingButton = (Button)findViewById(R.id.btnRoaming);
		loginButton = (Button)findViewById(R.id.btnLogin);
		
		//각종 UIComponent Event Listener 등록
		roamingButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);

	}

	/**
	 * <pre>
	 * 화면에 보이지 않게 되거나 종료될 때 실행됨.
	 * </pre>
	 */
	@Override
	protected void onDestroy() {
		// Cleared first, so the login screen stops treating this screen as open.
		instance = null;

		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onDestroy");
		
		super.onDestroy();
	}

	/**
	 * 액티비티가 보여질 때 실행됨. 
	 * 
	 * 액티비티가 초기화되었거나 다른 액티비티에 의해 가려졌다가 다시 보여질 때 실행됨.
	 */
	@Override
	protected void onResume() {
		if (Logger.isInfoEnabled())
			Logger.info(getClass().getSimpleName(), "onResume");
		
		super.onResume();
	}
}
// End of selectMode.java
