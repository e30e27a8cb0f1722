/*
 * Exercises PTTDBHelper and ChatDBHelper on Robolectric's SQLite database. Rows go in through each
 * helper's insert method; then the tests check badge counts of unread rows, folder and list
 * queries, and the read-marking updates that bring the counts back to zero. Each test gets its
 * helper singleton with the number 7 or 6, and reads through the same database handle it writes
 * with.
 */
package com.zalmemex.airptt.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pttBadgeCountsUnreadTalksAndReadMarksClearThem() {
		PTTDBHelper helper = PTTDBHelper.getInstance(context, 7);
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertPtt(db, "gw:8080", "ch1", "s1", "2024-05-01", "u1", "One", "/r/1.wav", "00:03", "10:00:00");
		helper.insertPtt(db, "gw:8080", "ch1", "s1", "2024-05-02", "u2", "Two", "/r/2.wav", "00:04", "11:00:00");
		helper.insertPtt(db, "gw:8080", "ch2", "s1", "2024-05-02", "u2", "Two", "/r/3.wav", "00:05", "12:00:00");

		// Every inserted row starts unread, so all three rows count.
		assertEquals(3, helper.getBadgeCountOnAllChannel(db));
		// Only the two rows stored under gw:8080, ch1 and s1 match.
		assertEquals(2, helper.getBadgeCountOnCurrentChannel(db, "gw:8080", "ch1", "s1"));
		// Folders are the distinct date strings in ascending order, one per date.
		assertEquals(Arrays.asList("2024-05-01", "2024-05-02"), helper.selectPttFolders(db, "gw:8080", "ch1", "s1"));
		// Null filters take every channel; ch2's 2024-05-02 folds into the same folder, so there
		// are still two.
		assertEquals(Arrays.asList("2024-05-01", "2024-05-02"), helper.selectPttFolders(db, null, null, null));
		// The date picks the rows for 2024-05-02 on any channel, ch1's and ch2's, giving two.
		// Column 7 of the first row holds the file path.
		Cursor cursor = helper.selectPttList(db, "2024-05-02", null, null, null);
		cursor.moveToFirst();
		assertEquals(2, cursor.getCount());
		assertEquals("/r/2.wav", cursor.getString(7));
		cursor.close();

		// Marking one row read by its file path leaves two unread rows.
		helper.updateReadPtt(db, "/r/3.wav");
		assertEquals(2, helper.getBadgeCountOnAllChannel(db));
		helper.updateReadAllPttOnCurrentChannel(db, "gw:8080", "ch1", "s1");
		assertEquals(0, helper.getBadgeCountOnCurrentChannel(db, "gw:8080", "ch1", "s1"));
		// A new unread row on ch2 is cleared together with the others by the all-channel update.
		helper.insertPtt(db, "gw:8080", "ch2", "s1", "2024-05-03", "u2", "Two", "/r/4.wav", "00:05", "12:00:00");
		helper.updateReadAllPttOnAllChannel(db);
		assertEquals(0, helper.getBadgeCountOnAllChannel(db));
	}

	@Test
	public void chatBadgeCountsUnreadReceivedAndReadMarkMatchesTheEncodedChannel() {
		ChatDBHelper helper = ChatDBHelper.getInstance(context, 6);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The int argument is stored as isSender. Only the two rows with 0 are counted in the
		// badge; the rows with 1 and 2 are not.
		helper.insertChat(db, "gw:8080", "ch1", "u2", "Two", "hello", 0, 1L);
		helper.insertChat(db, "gw:8080", "ch1", "u1", "One", "hi", 1, 2L);
		helper.insertChat(db, "gw:8080", "ch2", "u2", "Two", "other", 0, 3L);
		helper.insertChat(db, "gw:8080", "ch2", "u3", "Three", "joined", 2, 4L);
		assertEquals(2, helper.getBadgeCountOnAllChannel(db));

		// The chat popup selects the rows of a channel by the Base64 text of its id.
		Cursor cursor = db.rawQuery("SELECT * FROM chat WHERE channelId = ? AND serverAddress = ? AND isSender IN (0,1)",
				new String[] { android.util.Base64.encodeToString("ch1".getBytes(), android.util.Base64.DEFAULT), "gw:8080" });
		// Both ch1 rows match only when the query compares against the Base64 text, so insertChat
		// stores channelId in that encoded form.
		assertEquals(2, cursor.getCount());
		cursor.close();

		helper.updateReadChatCurrentChannel(db, "gw:8080", "ch1");
		// Only the ch1 row is marked read, so ch2's received row is still counted.
		assertEquals(1, helper.getBadgeCountOnAllChannel(db));
		helper.updateReadChat(db);
		assertEquals(0, helper.getBadgeCountOnAllChannel(db));
	}
}
