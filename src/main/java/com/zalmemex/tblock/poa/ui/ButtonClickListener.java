/*
 * Routes every click on the attached view to the owning player view's togglePlayback.
 */
package com.zalmemex.tblock.poa.ui;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final PlayerView owner;

	ButtonClickListener(PlayerView playerView) {
		this.owner = playerView;
	}

	public void onClick(View view) {
		this.owner.togglePlayback();
	}
}
