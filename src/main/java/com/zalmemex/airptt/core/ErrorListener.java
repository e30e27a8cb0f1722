/*
 * Turns an engine error callback into a message with what 1100 that carries the error code and
 * message in its bundle. It logs the error against the current data source URI and posts the
 * message to the player's handler if one is set.
 */
package com.zalmemex.airptt.core;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.listener.OnErrorListener;

class ErrorListener implements OnErrorListener {
	final PTTPlayer player;
	ErrorListener(PTTPlayer player){
		this.player = player;
	}
	@Override
	public void onError(String errorCode, String message) {
		if (Logger.isDebugEnabled()) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "OnErrorListener errorCode=" + errorCode + " : message=" + message);
		}
		Message msg = Message.obtain();
		msg.what = 1100;
		Bundle bundle = new Bundle();
		bundle.putString("errorCode", errorCode);
		bundle.putString("message", message);
		msg.setData(bundle);
		FileLogger.write("error", player.mediaPlayer.getDataSourceUri(), errorCode);
		// With no handler attached, the error is only written to the file log and then dropped.
		if (null != player.handler)
			player.handler.sendMessage(msg);	
	}
}
