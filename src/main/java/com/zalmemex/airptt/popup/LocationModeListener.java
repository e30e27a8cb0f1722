package com.zalmemex.airptt.popup;

import android.widget.RadioGroup;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.service.PlayerService;

/**
 * GPS accuracy radio of the settings popup: saves high or low accuracy. While GPS is on, the
 * service is asked (201) to start location updates again with the new accuracy.
 */
class LocationModeListener implements RadioGroup.OnCheckedChangeListener {
	final CommonPopup popup;

	LocationModeListener(CommonPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		PlayerService.bLocationHighAccuracy = (checkedId == R.id.radio_group_location_high);
		CommonPopup.saveLocationSettings(popup);
		if (PlayerService.isGpsOn && PlayerService.instance != null)
			PlayerService.instance.serviceHandler.sendEmptyMessage(201);
	}
}
