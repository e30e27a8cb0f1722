/*
 * Requests and abandons transient audio focus on the music stream through the system AudioManager,
 * with itself as the focus listener. Each call reports whether the system granted it.
 */
package com.zalmemex.airptt.audio;

import android.content.Context;
import android.media.AudioManager;

import com.zalmemex.tblock.android.util.Logger;

public class PTTAudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    
    AudioManager audioManager;
    
    public PTTAudioFocusHelper(Context c) {
    	audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns true only when the system answers AUDIOFOCUS_REQUEST_GRANTED. The release matches
     * the request because the same listener object is passed in both.
     */
    public boolean abandonFocus() {
    	int abandonAudioFocus = audioManager.abandonAudioFocus( this );
		Logger.debug(getClass().getSimpleName(), "abandonFocus result=" + abandonAudioFocus);
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED== abandonAudioFocus;
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
		Logger.debug(getClass().getSimpleName(), "onAudioFocusChange focusChange=" + focusChange);
    	// Focus changes are only logged; neither gain nor loss triggers any action.
    	switch (focusChange) {
    		case AudioManager.AUDIOFOCUS_GAIN:
    			break;
    		case AudioManager.AUDIOFOCUS_LOSS:
    			break;
    	}
		
    }
    
    public boolean requestFocus() {
		int requestAudioFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		Logger.debug(getClass().getSimpleName(), "requestFocus result=" + requestAudioFocus);
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestAudioFocus;
    }
    
}
