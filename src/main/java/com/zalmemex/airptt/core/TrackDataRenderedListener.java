/*
 * Routes rendered track data to a handler chosen by its origin. The seven-argument callback
 * bundles track type, offset, length, origin and the duration (as timeStamp), attaches the buffer
 * as msg.obj and builds a message with what 901. Origin 1 goes to the player's handler, origin 2
 * to the group channel's lock handler, and any other origin is dropped. The six-argument form does
 * nothing.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.tblock.poa.core.listener.OnTrackDataRenderedListener;

class TrackDataRenderedListener implements OnTrackDataRenderedListener{
	final PTTPlayer player;
	TrackDataRenderedListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onTrackDataRendered(
			int trackType,
			int trackCodecType,
			byte[] buf,
			int offset,
			int dataLength,
			long duration) {
		
	}
	@Override
	public void onTrackDataRendered(
			int trackType,
			int trackCodecType,
			byte[] buf,
			int offset,
			int dataLength,
			long duration,
			int originType) {
	    Message msg = Message.obtain();	    
	    Bundle bundle = new Bundle();
	    msg.what = 901;
	    
	    bundle.putInt("trackType", trackType);
	    bundle.putInt("offset", offset);
	    bundle.putInt("dataLength", dataLength);
	    bundle.putLong("timeStamp", duration);
	    bundle.putInt("originType", originType);
	    
	    msg.setData(bundle);
	    // msg.obj holds the engine's array itself, not a copy, so the receiver must use offset and
	    // dataLength from the bundle to find the rendered bytes.
	    msg.obj = buf;
	    // 1: PTT call, 2: group call
	    if (originType == 1) {	    	
	    	if (null != player.handler)
	    		player.handler.sendMessage(msg);
	    } else if (originType == 2) {
			// Group-call data goes to the lock handler, not the group channel's regular handler,
			// and only when the view, the group channel and that handler all exist.
			if (null != player.channelView
				&& null != player.channelView.getGroupChannel()
				&& null != player.channelView.getGroupChannel().getLockHandler())
	    		player.channelView.getGroupChannel().getLockHandler().sendMessage(msg);    	    
	    }
	} 
}
