/*
 * Routes a MediaPlayer error into the beep manager's end-of-tone handling and returns false, so
 * Android then calls the completion listener too.
 */
package com.zalmemex.airptt.audio;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {
	
	final PTTBeepManager beepManager;
	
	ErrorListener(PTTBeepManager beepManager){
		this.beepManager = beepManager;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		beepManager.handleBeepEnd(mp);
		return false;
	}

}
