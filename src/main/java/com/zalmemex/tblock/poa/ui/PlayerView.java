package com.zalmemex.tblock.poa.ui;

import android.content.Context;
import android.widget.Button;

import com.zalmemex.tblock.poa.core.AudioInfo;
import com.zalmemex.tblock.poa.core.controller.Controller;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.poa.exception.PoaException;

/**
 * Sample player UI of the engine: a button that starts and stops a PlayerController, and the
 * audio info of the started session.
 */
class PlayerView extends Button {
	final PlayerController player;
	AudioInfo audioInfo;

	PlayerView(Context context, PlayerController player) {
		super(context);
		this.player = player;
		setOnClickListener(new ButtonClickListener(this));
	}

	/**
	 * Stops a started player, else prepares and starts it; on a worker thread, as both use the
	 * network. A failed start is reported to the player's OnErrorListener.
	 */
	void togglePlayback() {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (player.getState() == Controller.STATE_STARTED) player.stop();
					else {
						player.prepare(null);
						player.start(0);
					}
				} catch (PoaException e) {
					// already reported to OnErrorListener
				}
			}
		}).start();
	}
}
