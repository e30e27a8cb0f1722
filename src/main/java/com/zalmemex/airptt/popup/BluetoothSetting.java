/*
 * Fills a plain list with the names of the bonded Bluetooth devices when the screen opens and
 * again whenever refresh is pressed; any other registered click closes the screen. Each refresh
 * rebuilds the list from nothing, so a device no longer paired disappears.
 */
package com.zalmemex.airptt.popup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.tblock.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth settings screen: lists the paired Bluetooth devices, again on refresh, until closed.
 */
public class BluetoothSetting extends RootPopupActivity implements View.OnClickListener {
	ArrayAdapter<String> deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_setting);

		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		((ListView)findViewById(R.id.setting_bluetooth_list)).setAdapter(deviceAdapter);
		findViewById(R.id.btn_close).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		refreshDevices();
	}

	private void refreshDevices() {
		List<String> names = new ArrayList<String>();
		// getDefaultAdapter returns null on hardware without Bluetooth; that case, like a
		// switched-off adapter, leaves the list empty.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try
		{
			if (adapter != null && adapter.isEnabled())
			{
				// A device that reports no name is listed by its hardware address instead.
				for (BluetoothDevice device : adapter.getBondedDevices())
					names.add(device.getName() != null ? device.getName() : device.getAddress());
			}
		}
		catch (SecurityException e)
		{
			// Without the Bluetooth permission, SecurityException is thrown; it is logged and the
			// names gathered so far are still shown.
			Logger.error(wtConst.TAGS, "bluetooth devices", e);
		}
		deviceAdapter.clear();
		deviceAdapter.addAll(names);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_refresh)
			refreshDevices();
		else
			finish();
	}
}
