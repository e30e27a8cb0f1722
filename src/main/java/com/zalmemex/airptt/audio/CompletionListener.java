/*
 * Forwards a MediaPlayer's completion callback to the beep manager's shared end-of-tone handling.
 */
package com.zalmemex.airptt.audio;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	final PTTBeepManager beepManager;
	
	CompletionListener(PTTBeepManager beepManager){
		this.beepManager = beepManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		beepManager.handleBeepEnd(mp);
	}
	
}
