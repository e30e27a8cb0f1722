/*
 * Base activity that applies LocaleHelper's wrapped context and registers each instance with
 * RootActivityManager for its lifetime.
 */
package com.zalmemex.airptt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.LocaleHelper;

public class RootActivity extends Activity {
    
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added here and removed in onDestroy, so RootActivityManager lists only activities that
		// have not yet been destroyed.
		RootActivityManager.putActivity(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		RootActivityManager.removeActivity(this);
		super.onDestroy();
	}
	
	public void saveAppMode(int nAppMode) {
	 	PlayerService.nAppMode = nAppMode;
		
		SharedPreferences pref = getSharedPreferences("WalkieTalkie_DATA", Context.MODE_PRIVATE);	

		SharedPreferences.Editor editor = pref.edit();		
		// commit writes synchronously, so the mode is stored before this method returns; the
		// static is updated first for readers in the same process.
		editor.putInt("APPLICATION_MODE",PlayerService.nAppMode);
		editor.commit();
	}
	

}
