/*
 * Handles touches on the second PTT button the same way PttTouchListener handles the first, keyed
 * on PlayerService.pttButtonType for each event. Types 0 and 1 press on touch-down and release on
 * up, outside or cancel. Type 2 toggles on release only, and any other type only logs.
 */
package com.zalmemex.airptt.activity;

import android.view.MotionEvent;
import android.view.View;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

/**
 * ptt2 모드별 동작구분
 */
class SecondPttTouchListener implements View.OnTouchListener {
	final WalkieTalkie walkieTalkie;

	SecondPttTouchListener(WalkieTalkie walkieTalkie) {
		this.walkieTalkie = walkieTalkie;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int type = PlayerService.pttButtonType;

		if (event.getAction() == MotionEvent.ACTION_DOWN) { //MotionEvent.ACTION_DOWN = 첨으로 스크린을 터치했다.
			Logger.debug(wtConst.TAGS, "MotionEvent.ACTION_DOWN");
			FileLogger.write( "onTouch", "begin", event.getAction() + "");
			
			if (type == 0 || type == 1) {
				walkieTalkie.LockPress(0);
			}

			FileLogger.write( "onTouch", "end", event.getAction() + "");
		} 
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) { //MotionEvent.ACTION_UP = 더이상의 터치이벤트가 없음.
			Logger.debug(wtConst.TAGS, "MotionEvent.ACTION_UP"); 
			FileLogger.write( "onTouch", "begin", event.getAction() + "");

			// Cancel and outside count as a release too, so types 0 and 1 reach UnLockPress
			// whether the gesture ends in up or cancel.
			if (type == 0 || type == 1) {
				walkieTalkie.UnLockPress(0);
			} 
			else if (type == 2) { // 토글 방식
				walkieTalkie.LockOrUnlockPress(0);
			}

			FileLogger.write( "onTouch", "end", event.getAction() + "");
		}

		// False leaves the event unconsumed, so the view's own handling still runs.
		return false;
	}
}
