/*
 * Keeps the history of received talks in the SQLite table ptt and serves the history screens and
 * PTT badges from it. getInstance hands out one helper per application context, and callers pass
 * the SQLiteDatabase into every method. Queries scoped to a channel build their filter with where
 * and their bind values with args, and the two must agree: a null serverAddress gives the
 * always-true filter and no channel values. deleteOldPtt trims both the recorded files and their
 * rows by total size.
 */
package com.zalmemex.airptt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The PTT history (table ptt): one row per received talk, recorded as a WAV file (column 7, filePath)
 * and filed in a folder by day. Unread rows make the PTT badge. A null server address, channel id and
 * server id select every channel.
 */
public class PTTDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "ptt.db";

	/**
	 * The cached helper is rebuilt when a caller brings another application context; the version
	 * passed to getInstance is used only when a helper is built.
	 */
	private static PTTDBHelper instance;

	private final Context appContext;

	private PTTDBHelper(Context context, int version) {
		super(context.getApplicationContext(), DB_NAME, null, version);
		appContext = context.getApplicationContext();
	}

	public static synchronized PTTDBHelper getInstance(Context context, int version) {
		// One helper per application.
		if (instance == null || instance.appContext != context.getApplicationContext())
			instance = new PTTDBHelper(context, version);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ptt (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverAddress TEXT, channelId TEXT, serverId TEXT,"
				+ " folder TEXT, userId TEXT, userName TEXT, filePath TEXT, playTime TEXT, time TEXT, isRead INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every history row and recreates the table empty; the recorded files on
		// disk are not removed here.
		db.execSQL("DROP TABLE IF EXISTS ptt");
		onCreate(db);
	}

	private static String where(String serverAddress, String channelId, String serverId) {
		// Only serverAddress decides the filter; channelId and serverId are not checked, so
		// whenever a server address is given all three values are bound.
		return (serverAddress == null) ? "1 = 1" : "serverAddress = ? AND channelId = ? AND serverId = ?";
	}

	/**
	 * The extra values come after the three channel values, matching callers that add clauses
	 * after where. For example, selectPttList with server "h:p", channel "c", server id "s" and
	 * folder "f" binds [h:p, c, s, f]; with a null server address it binds [f] against "1 = 1 AND
	 * folder = ?".
	 */
	private static String[] args(String serverAddress, String channelId, String serverId, String... more) {
		List<String> list = new ArrayList<String>();
		if (serverAddress != null) {
			list.add(serverAddress);
			list.add(channelId);
			list.add(serverId);
		}
		for (String arg : more)
			list.add(arg);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Adds a received talk, unread.
	 */
	public long insertPtt(SQLiteDatabase db, String serverAddress, String channelId, String serverId, String folder,
			String userId, String userName, String filePath, String playTime, String time) {
		ContentValues values = new ContentValues();
		values.put("serverAddress", serverAddress);
		values.put("channelId", channelId);
		values.put("serverId", serverId);
		values.put("folder", folder);
		values.put("userId", userId);
		values.put("userName", userName);
		values.put("filePath", filePath);
		values.put("playTime", playTime);
		values.put("time", time);
		return db.insert("ptt", null, values);
	}

	/**
	 * The folders (days) holding talks, oldest first.
	 */
	public List selectPttFolders(SQLiteDatabase db, String serverAddress, String channelId, String serverId) {
		List<String> folders = new ArrayList<String>();
		// Folders sort as text, so oldest first holds only as far as folder names sort by day.
		Cursor cursor = db.rawQuery("SELECT DISTINCT folder FROM ptt WHERE " + where(serverAddress, channelId, serverId)
				+ " ORDER BY folder", args(serverAddress, channelId, serverId));
		try {
			while (cursor.moveToNext())
				folders.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return folders;
	}

	/**
	 * The talks of one folder, oldest first; column 7 is the file path.
	 */
	public Cursor selectPttList(SQLiteDatabase db, String folder, String serverAddress, String channelId, String serverId) {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery("SELECT * FROM ptt WHERE " + where(serverAddress, channelId, serverId) + " AND folder = ? ORDER BY _id",
				args(serverAddress, channelId, serverId, folder));
	}

	private int count(SQLiteDatabase db, String serverAddress, String channelId, String serverId) {
		// With a null server address this becomes "isRead = 0 AND 1 = 1", which counts unread rows
		// of every channel.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM ptt WHERE isRead = 0 AND " + where(serverAddress, channelId, serverId),
				args(serverAddress, channelId, serverId));
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public int getBadgeCountOnAllChannel(SQLiteDatabase db) {
		return count(db, null, null, null);
	}

	public long getBadgeCountOnCurrentChannel(SQLiteDatabase db, String serverAddress, String channelId, String serverId) {
		return count(db, serverAddress, channelId, serverId);
	}

	private void updateRead(SQLiteDatabase db, String where, String[] args) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		db.update("ptt", values, where, args);
	}

	public void updateReadAllPttOnAllChannel(SQLiteDatabase db) {
		updateRead(db, "isRead = 0", null);
	}

	public void updateReadAllPttOnCurrentChannel(SQLiteDatabase db, String serverAddress, String channelId, String serverId) {
		// Sets isRead on every matching row, read or not; a null server address marks the whole
		// table.
		updateRead(db, where(serverAddress, channelId, serverId), args(serverAddress, channelId, serverId));
	}

	/**
	 * Marks the talk recorded in filePath read.
	 */
	public void updateReadPtt(SQLiteDatabase db, String filePath) {
		// Every row that shares this path is marked.
		updateRead(db, "filePath = ?", new String[] { filePath });
	}

	/**
	 * Deletes the oldest talks, files and rows, once the files from the newest back pass maxBytes
	 * (the newest stays).
	 */
	public void deleteOldPtt(SQLiteDatabase db, long maxBytes) {
		List<String> ids = new ArrayList<String>();
		// Going newest first makes the running total count the files kept so far; file.length() is
		// 0 for a missing file.
		Cursor cursor = db.rawQuery("SELECT _id, filePath FROM ptt ORDER BY _id DESC", null);
		try {
			long total = 0;
			while (cursor.moveToNext()) {
				File file = new File(cursor.getString(1));
				total += file.length();
				// The total only grows, so once it passes maxBytes every older row is removed, and
				// isFirst spares the newest even when it alone is larger. For example, sizes 400,
				// 300 and 500 (newest first) with maxBytes 600 give totals 400, 700 and 1200, so
				// the second and third are deleted.
				if (total > maxBytes && !cursor.isFirst()) {
					file.delete();
					ids.add(cursor.getString(0));
				}
			}
		} finally {
			cursor.close();
		}
		// Rows are deleted only after the cursor over them has been closed.
		for (String id : ids)
			db.delete("ptt", "_id = ?", new String[] { id });
	}
}
