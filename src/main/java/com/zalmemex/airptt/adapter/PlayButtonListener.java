/*
 * Handles a tap on a recorded clip's play button in a list row, driving the AudioTrack and
 * end-of-clip Handler message that the adapter holds for all its rows. A tap does one of three
 * things: it switches playback from another clip to this one, it pauses or resumes the current
 * track, or it starts playback afresh. Each start or resume schedules message 0 on this row's
 * Handler after the clip's remaining time. Before that, any pending message is removed from the
 * adapter's current playHandler. The adapter's playUrl, totalMilsec, playHandler and button fields
 * carry the state from one tap to the next.
 */
package com.zalmemex.airptt.adapter;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.View;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.service.PlayerService;
import com.zalmemex.tblock.android.util.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One instance is built per row, and its fields are fixed at construction; the mutable state it
 * changes lives on the adapter and in PlayerService.
 */
class PlayButtonListener implements View.OnClickListener {
	
	final PttCursorAdapter cursorAdapter;
    private final int actionType;
    private final String filePath;
    private final Handler handler;
    /**
     * Duration text that the adapter's dateFormat parses into the clip length in milliseconds.
     */
    private final String playTime;
	
	PlayButtonListener(PttCursorAdapter pttCursorAdapter, int actionType, String filePath, Handler handler, String playTime){
		this.cursorAdapter = pttCursorAdapter;
		this.actionType = actionType;
		this.filePath = filePath;
		this.handler = handler;
		this.playTime = playTime;
	}

	@Override
	public void onClick(View v) {
		
		// For action type 2, the clip's read state is set to 0 and the shared badge count drops by
		// one, never below zero. Message 1200 is sent only when the count actually changed.
		if( actionType == 2 ) {
			cursorAdapter.updateReadState(0, filePath);
			if(PlayerService.pttBadge > 0){
				PlayerService.pttBadge--;
				cursorAdapter.uiHandler.sendEmptyMessage(1200);
			}
		}

		// Message 1001 is sent on every tap, before any playback branch runs.
		cursorAdapter.uiHandler.sendEmptyMessage(1001);

		Logger.debug(wtConst.TAGS, "play_url = " +  cursorAdapter.playUrl);
		Logger.debug(wtConst.TAGS, "filePath = " + filePath);

		// change the pause <-> play
		cursorAdapter.playingButton = cursorAdapter.viewHolder.playButton;
		// Adopting this Handler when none is set keeps the removeMessages calls below from running
		// on null.
		if(cursorAdapter.playHandler == null){
			cursorAdapter.playHandler = handler;
		}

		// Taken when a track exists and a different, non-empty clip path was last played; the old
		// track is torn down and this clip starts.
		if( cursorAdapter.audioTrack != null && cursorAdapter.playUrl.length() != 0 && !cursorAdapter.playUrl.equals(filePath) )
		{
			if ( cursorAdapter.audioTrack != null )
			{
				Logger.debug(wtConst.TAGS, "audioTrack.getPlayState() = " + cursorAdapter.audioTrack.getPlayState());
				cursorAdapter.playUrl = filePath;
				// AudioTrack.stop throws IllegalStateException on an uninitialized track, so
				// teardown is skipped in that state.
				if ( cursorAdapter.audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED ) {

					cursorAdapter.audioTrack.stop();
					cursorAdapter.audioTrack.flush();
					cursorAdapter.audioTrack.release();
				}

				cursorAdapter.playFile(filePath);

				Logger.debug(wtConst.TAGS, "playTime = " + playTime);

	 			int totalMilsec = 0;
				Date date;

				// A parse failure falls back to the current date, so the duration then comes from
				// the current clock time.
				try {
					date =  cursorAdapter.dateFormat.parse(playTime);
				} catch (ParseException e) {
					e.printStackTrace();
					date = new Date();
				}

				java.util.Calendar mCal = Calendar.getInstance(Locale.getDefault());                                                    // 달력 인스턴스 생성
				mCal.setTime(date);

				int hour = mCal.get ( Calendar.HOUR );
				int min =  mCal.get ( Calendar.MINUTE );
				int sec = mCal.get ( Calendar.SECOND ) ;

				Logger.debug(wtConst.TAGS, "hour = " + hour);
				Logger.debug(wtConst.TAGS, "min = " + min);
				Logger.debug(wtConst.TAGS, "sec = " + sec);

				// Example: a parsed time with hour 0, minute 1 and second 5 gives (0 + 5 + 60) *
				// 1000 + 500 = 65500 ms.
				totalMilsec = (hour * 60 * 60) + ( sec + (min * 60) );
				totalMilsec = totalMilsec * 1000;
				totalMilsec = totalMilsec + 500;

				cursorAdapter.totalMilsec = totalMilsec;
				Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_STOPPED totalMilsec = " + totalMilsec);

				// The pending end message is removed from the previously active row's Handler
				// before this row's Handler gets a new one, so the old row's message cannot fire
				// during this clip.
				cursorAdapter.playHandler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, (long) cursorAdapter.totalMilsec);  
				cursorAdapter.viewHolder.playButton.setImageResource(R.drawable.bt_play_stop);
			}
		}
		//일시 중지 및 다시 플레이
		else if(cursorAdapter.audioTrack != null &&  cursorAdapter.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
		{
			//재생 중일 때 일시 중지
			if( cursorAdapter.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

				Logger.debug(wtConst.TAGS, "audioTrack.getPlayState() = " + cursorAdapter.audioTrack.getPlayState() + ", sampleRate=" + cursorAdapter.audioTrack.getSampleRate());

				// Cancelling message 0 keeps it from firing while the track is paused; resume
				// schedules it again.
				cursorAdapter.playHandler.removeMessages(0);
				cursorAdapter.audioTrack.pause();

				// totalMilsec stays the full duration: the head counts every frame played since the
				// start, so the resume branch takes the played time off it.

				Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_STARTED totalMilsec = " + cursorAdapter.totalMilsec);

				cursorAdapter.viewHolder.playButton.setImageResource(R.drawable.bt_play_normal);
			}
			
			else if( cursorAdapter.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)
			{
				Logger.debug(wtConst.TAGS, "audioTrack.getPlayState() = " + cursorAdapter.audioTrack.getPlayState());

				// The head resumes where the pause left it (the track holds no header).
				cursorAdapter.audioTrack.setPlaybackHeadPosition( cursorAdapter.audioTrack.getPlaybackHeadPosition());
				cursorAdapter.audioTrack.play();
				
				cursorAdapter.viewHolder.playButton.setImageResource(R.drawable.bt_play_stop);

				Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_PAUSED totalMilsec = " + cursorAdapter.totalMilsec);

				// The end message was cancelled on pause. It is rescheduled with the remaining
				// time: the full duration less the played time in ms (frames over sample rate, e.g.
				// 22050 frames at 44100 Hz gives 500 ms).
				float playHeadTime = (float)cursorAdapter.audioTrack.getPlaybackHeadPosition() / (float)cursorAdapter.audioTrack.getSampleRate() * 1000F;
				cursorAdapter.playHandler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, (long) (cursorAdapter.totalMilsec - playHeadTime));  
			}
		}
		//최초 플레이
		else 
		{
			if (cursorAdapter.audioTrack != null) {
				Logger.debug(wtConst.TAGS, "audioTrack.getPlayState() = " + cursorAdapter.audioTrack.getPlayState());
			}

			cursorAdapter.playUrl = filePath;
			
			// Only a return of 1 from playFile leads to a duration parsed from playTime, using the
			// same arithmetic as the switch branch.
			if ( cursorAdapter.playFile(filePath) == 1 )
			{
				Logger.debug(wtConst.TAGS, "playTime = " + playTime);
				int totalMilsec = 0;
				Date date;
				
				try {
					date =  cursorAdapter.dateFormat.parse(playTime);
				} catch (ParseException e) {
					e.printStackTrace();
					date = new Date();
				}
				
				java.util.Calendar mCal = Calendar.getInstance(Locale.getDefault());                                                    // 달력 인스턴스 생성
		        mCal.setTime(date);
		        
		        int hour = mCal.get ( Calendar.HOUR );
		        int min =  mCal.get ( Calendar.MINUTE );
		        int sec = mCal.get ( Calendar.SECOND ) ;
		        
		        Logger.debug(wtConst.TAGS, "hour = " + hour);
		        Logger.debug(wtConst.TAGS, "min = " + min);
		        Logger.debug(wtConst.TAGS, "sec = " + sec);
		        
		        totalMilsec = (hour * 60 * 60) + ( sec + (min * 60) );
		        totalMilsec = totalMilsec * 1000;
		        totalMilsec = totalMilsec + 500;
		        
		        cursorAdapter.totalMilsec = totalMilsec;
		        
		        Logger.debug(wtConst.TAGS, "isPlaying == MEDIA_STOPPED totalMilsec = " + totalMilsec);
			}
			else {
				
				//재생 할 파일의 totalMilsec 을 구할 수 없으면(빈파일이거나 에러
				//0.5 초의 소 파일을 재생할 수 있도록 한다
				cursorAdapter.totalMilsec = 500;
			}

			// The end message is scheduled on this row's Handler for the whole clip time, or for
			// 500 ms when playFile did not return 1.
			cursorAdapter.playHandler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, (long) cursorAdapter.totalMilsec);  
			cursorAdapter.viewHolder.playButton.setImageResource(R.drawable.bt_play_stop);
		}
		// Recording this row's Handler lets the next tap, on any row, cancel this row's pending
		// end message.
		cursorAdapter.playHandler = handler;

		// Asks the list to rebind its rows now that the shared playback state has changed.
		cursorAdapter.notifyDataSetChanged();
	}
}
