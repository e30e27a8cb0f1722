package com.zalmemex.airptt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

/**
 * The chat history (table chat). A row is a message of a channel, keyed by the server's "host:port"
 * and the Base64 text of the channel id; isSender 0 received, 1 sent, other values channel and user
 * alarms. Unread received messages make the chat badge.
 */
public class ChatDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "chat.db";

	private static ChatDBHelper instance;

	private final Context appContext;

	private ChatDBHelper(Context context, int version) {
		super(context.getApplicationContext(), DB_NAME, null, version);
		appContext = context.getApplicationContext();
	}

	public static synchronized ChatDBHelper getInstance(Context context, int version) {
		// One helper per application.
		if (instance == null || instance.appContext != context.getApplicationContext())
			instance = new ChatDBHelper(context, version);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, serverAddress TEXT, channelId TEXT,"
				+ " senderId TEXT, senderName TEXT, message TEXT, isSender INTEGER, time INTEGER, isRead INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS chat");
		onCreate(db);
	}

	/**
	 * The channel id as the rows keep it.
	 */
	public static String encodeChannelId(String channelId) {
		return Base64.encodeToString(channelId.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Adds a message; a sent one (isSender 1) is read already.
	 */
	public long insertChat(SQLiteDatabase db, String serverAddress, String channelId, String senderId, String senderName,
			String message, int isSender, long time) {
		ContentValues values = new ContentValues();
		values.put("serverAddress", serverAddress);
		values.put("channelId", encodeChannelId(channelId));
		values.put("senderId", senderId);
		values.put("senderName", senderName);
		values.put("message", message);
		values.put("isSender", isSender);
		values.put("time", time);
		values.put("isRead", isSender == 1 ? 1 : 0);
		return db.insert("chat", null, values);
	}

	public int getBadgeCountOnAllChannel(SQLiteDatabase db) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM chat WHERE isRead = 0 AND isSender = 0", null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public void updateReadChat(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		db.update("chat", values, "isRead = 0", null);
	}

	public void updateReadChatCurrentChannel(SQLiteDatabase db, String serverAddress, String channelId) {
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		db.update("chat", values, "isRead = 0 AND serverAddress = ? AND channelId = ?",
				new String[] { serverAddress, encodeChannelId(channelId) });
	}
}
