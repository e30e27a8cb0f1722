/*
 * Turns touches on the PTT button into press calls on WalkieTalkie according to
 * PlayerService.pttButtonType, which is read fresh on every event. Types 0 and 1 press on
 * touch-down and release on up, outside or cancel. Type 2 toggles once per release. Any other type
 * only logs.
 */
package com.zalmemex.airptt.activity;

import android.view.MotionEvent;
import android.view.View;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;

/**
 * ptt 모드별 동작 구분
 */
class PttTouchListener implements View.OnTouchListener {
	final WalkieTalkie walkieTalkie;

	PttTouchListener(WalkieTalkie walkieTalkie) {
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

			if (type == 0 || type == 1) {
				
				walkieTalkie.UnLockPress(0);
			} 
			else if (type == 2) { // 토글 방식
				// Toggle mode does nothing on touch-down, so one full tap flips the state once.
				walkieTalkie.LockOrUnlockPress(0);
			}

			FileLogger.write( "onTouch", "end", event.getAction() + "");
		}

		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
