/*
 * Tears down the PTTPlayer's media connection on a background thread. It does nothing while
 * InitAndStartTask is initializing or another stop is running. Otherwise it locks the media player
 * and clears the group channel's session and user ids when that channel is connected and not still
 * connecting. It then requests a channel leave if the player has started, and stops and releases
 * the player, dropping the reference when clearPlayerOnStop is set.
 */
package com.zalmemex.airptt.core;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.controller.Controller;

class StopTask implements Runnable {
	final PTTPlayer player;
	private final boolean clearPlayerOnStop;
	StopTask(PTTPlayer player, boolean clearPlayerOnStop){
		this.player = player;
		this.clearPlayerOnStop = clearPlayerOnStop;
	}
    public void run() {
    	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (Logger.isDebugEnabled() == true ) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "stop run begin" 
					+ player.getDebugInfo());
		}
		FileLogger.write("stop", "run", "begin",player.getDebugInfo());

    	// A stop requested while initializing or stopping is dropped rather than queued, so the
    	// caller has to request it again later.
    	if (!player.initializing && !player.stopping) {
    		if (player.mediaPlayer != null) {
				synchronized (player.mediaPlayer) {
					player.stopping = true;
		        
					/* disconnect rtsp */
					 
					try {
						if (player.channelView.getGroupChannel().isGroupChannelConnected() && !player.channelView.getGroupChannel().getGroupChannelConnecting()) {
							player.channelView.getGroupChannel().clearGroupSessionID();			
							player.channelView.getGroupChannel().clearGroupChannelUserID();
						}
						
						if (player.mediaPlayer != null && player.mediaPlayer.getState() == Controller.STATE_STARTED) {
							player.requestChannelLeave();
							try {
								// The 200 ms pause follows the leave request, before stop and
								// release run; an exception from sleep just ends the pause early.
								Thread.sleep(200);
							} catch(Exception e) {
								
							}		
						}
						if (player.mediaPlayer != null) {
							FileLogger.write("stop", "run", player.mediaPlayer.getDataSourceUri(), player.getDebugInfo());
							player.mediaPlayer.stop();
							player.mediaPlayer.release();
							// With clearPlayerOnStop false, the released instance is kept, and
							// InitAndStartTask reuses it because it creates a player only when the
							// field is null.
							if (clearPlayerOnStop) {
								player.mediaPlayer = null;	
							}
							
						}
					} catch (Exception e) {
						Logger.error(PTTPlayer.class.getSimpleName(), "stop Exception", e);
					} finally {
						// Reset in finally so an exception during teardown does not block later
						// stops.
						player.stopping = false;
					}
				}					
			} 

    	} 
    	
    	FileLogger.write("stop", "run", "end", player.getDebugInfo());
    	if (Logger.isDebugEnabled() == true) {
    		Logger.debug(PTTPlayer.class.getSimpleName(), "stop run end" + player.getDebugInfo());
    	}
    }
}
