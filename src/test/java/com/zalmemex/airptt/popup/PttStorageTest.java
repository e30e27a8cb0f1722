package com.zalmemex.airptt.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmemex.airptt.R;
import com.zalmemex.airptt.audio.PTTAudioManager;
import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.db.PTTDBHelper;
import com.zalmemex.airptt.packet.ChannelInfoPacket;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The PTT storage of the more settings: a new path picked goes through the warning popup, whose
 * OK deletes the PTT history and the files on the old path, and whose cancel keeps them; the
 * max storage size is kept only from 10 MB up to the free space.
 */
@RunWith(RobolectricTestRunner.class)
public class PttStorageTest {
	final Context context = RuntimeEnvironment.getApplication();

	/** Opens the popup the intent names, as the system starts it. */
	private static CommonPopup open(Intent intent) {
		return Robolectric.buildActivity(CommonPopup.class, intent).setup().get();
	}

	/** The more settings of a slot on a channel, as the main screen's settings open them. */
	private CommonPopup openSettings() {
		PTTAudioManager.getInstance().create(context);
		PTTContextManager.getInstance().create(context);
		PTTContextManager.getInstance().setCurrentPTTContext("A");
		ChannelInfoPacket channel = new ChannelInfoPacket();
		channel.leader = "no";
		PTTContextManager.getInstance().getCurrentPTTContext().setChannelInfo(channel);
		Bundle args = new Bundle();
		args.putInt(wtConst.POPUP_TYPE, 17);
		return open(new Intent(context, CommonPopup.class).putExtra(wtConst.BUNDLE, args));
	}

	/** From the settings popup: the path list, its first row picked, then the warning answered. */
	private void changePath(CommonPopup settings, int answer) {
		settings.findViewById(R.id.btn_save_path).performClick();
		Intent pathIntent = shadowOf(settings).getNextStartedActivity();
		CommonPopup paths = open(pathIntent);
		ListView list = (ListView) paths.findViewById(R.id.list_path);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(settings).receiveResult(pathIntent, shadowOf(paths).getResultCode(), shadowOf(paths).getResultIntent());
		Intent warning = shadowOf(settings).getNextStartedActivity();
		assertEquals(10, warning.getBundleExtra(wtConst.BUNDLE).getInt(wtConst.POPUP_TYPE));
		shadowOf(settings).receiveResult(warning, answer, null);
	}

	@Test
	public void newPathAfterTheWarningDeletesTheHistoryAndOldFilesCancelKeepsThem() throws Exception {
		String oldPath = CommonPopup.loadStoragePath(context);
		File talk = new File(oldPath, "talk.wav");
		talk.getParentFile().mkdirs();
		talk.createNewFile();
		PTTDBHelper helper = PTTDBHelper.getInstance(context, 7);
		helper.insertPtt(helper.getWritableDatabase(), "h:1", "c1", "s1", "2024-05-01", "u", "U", talk.getPath(), "00:00:01", "2024-05-01 10:00:00");
		CommonPopup settings = openSettings();

		changePath(settings, Activity.RESULT_CANCELED);
		assertEquals(oldPath, PlayerService.storage_path);
		assertTrue(talk.exists());

		changePath(settings, Activity.RESULT_OK);
		assertEquals(context.getFilesDir().toString(), PlayerService.storage_path);
		assertEquals(context.getFilesDir().toString(), CommonPopup.loadStoragePath(context));
		assertFalse(talk.exists());
		helper = PTTDBHelper.getInstance(context, 7);
		assertEquals(0, helper.getBadgeCountOnAllChannel(helper.getReadableDatabase()));
	}

	@Test
	public void maxStorageSizeIsKeptFrom10MbUpToTheFreeSpace() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
		CommonPopup settings = openSettings();
		EditText size = (EditText) settings.findViewById(R.id.edit_available_storage);
		for (String input : new String[] { "5", "9000", "1.5", "50" }) {
			size.setText(input);
			settings.findViewById(R.id.btn_save_storage).performClick();
		}
		assertEquals(50, CommonPopup.loadMaxStorageSize(context));
		assertEquals(50, PlayerService.maxStorageVal);
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.storage_too_small)));
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.storage_too_large)));
		assertTrue(ShadowToast.showedToast(settings.getString(R.string.storage_input_invalid)));
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
