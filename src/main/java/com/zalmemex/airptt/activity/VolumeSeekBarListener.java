/*
 * Saves user moves of the volume bar as the audioVolume preference and passes a coarser level to
 * PTTAudioManager.
 */
package com.zalmemex.airptt.activity;

import android.widget.SeekBar;

import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final WalkieTalkie walkieTalkie;
	VolumeSeekBarListener(WalkieTalkie walkieTalkie) {
		this.walkieTalkie = walkieTalkie;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		if (Logger.isDebugEnabled()) Logger.debug(wtConst.TAGS, "progress = "+progress+" fromUser = "+fromUser);
		// Changes made in code (fromUser false) only log.
		if (fromUser) {
			PlayerService.saveIntPreference(walkieTalkie, "audioVolume", progress);
			// Raw progress is saved before scaling. Values 1 to 10 give level 1 instead of 0, and
			// other values divide by ten, e.g. 55 gives 5 and 0 gives 0.
			if(progress > 0 && progress <= 10){
				progress = 1;
			}else{
				progress = progress / 10;
			}
			PTTAudioManager.getInstance().setAudioVolume(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}        	
}
