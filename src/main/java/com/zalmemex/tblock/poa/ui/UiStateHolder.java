package com.zalmemex.tblock.poa.ui;

import android.os.Handler;

/**
 * UI state of the sample player: its view, the handler told of the start (1105), and whether it
 * has started.
 */
class UiStateHolder {
	PlayerView playerView;
	Handler handler;
	boolean started;
}
