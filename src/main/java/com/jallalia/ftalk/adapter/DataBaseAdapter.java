/*
 * Stores chat messages in a separate SQLite file per user and hands them back as cursors.
 * open(userId) builds the helper for that user's file and opens it writable. Every other method
 * works through the db field that open sets. Each row carries a saved flag:
 * deleteAllUnSavedMessages drops rows with saved 0, while deleteDataBase empties the table.
 */
package com.jallalia.ftalk.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;

import com.jallalia.ftalk.item.ChatMessage;

import java.util.Date;

/**
 * Chat history, one SQLite database per signed-in user ("ftalk_<userId>.db") with the single table
 * chatmessage. open must be called before any other method.
 */
public class DataBaseAdapter {

	public static final String TABLE_CHAT_MESSAGE = "chatmessage";
	public static final String KEY_ID = "_id";
	public static final String KEY_FRIEND_ID = "friend_id";
	public static final String KEY_TEXT = "text";
	public static final String KEY_SENT_BY_ME = "sent_by_me";
	public static final String KEY_SAVED = "saved";
	public static final String KEY_TIME = "time";

	private static final int DATABASE_VERSION = 1;

	private final Context context;
	private DataBaseHelper helper;
	private SQLiteDatabase db;

	public DataBaseAdapter(Context context) {
		this.context = context;
	}

	public void open(String userId) {
		// Each user id gives its own file, e.g. id 42 gives "ftalk_42.db".
		helper = new DataBaseHelper(context, "ftalk_" + userId + ".db");
		db = helper.getWritableDatabase();
	}

	public void close() {
		if (helper != null)
			helper.close();
	}

	/**
	 * Stores the message for its friend; a message without a time gets the current one.
	 */
	public void addMessageToDatabase(ChatMessage message) {
		if (message.getTimeMessageSend() == null) {
			// The time is written back into the message object as well as into the row. "hh" is a
			// 12-hour clock, so 15:15 on 5 March becomes "Mar 05 03:15".
			message.setTimeMessageSend(DateFormat.format("MMM dd hh:mm", new Date())
					.toString());
		}
		ContentValues values = new ContentValues();
		values.put(KEY_FRIEND_ID, message.getFriendInChat().getId());
		values.put(KEY_TEXT, message.getText());
		// Booleans are stored as 0 or 1, and ChatAdapterCursor tests sent_by_me against 1.
		values.put(KEY_SENT_BY_ME, message.isSentByUserLogIn() ? 1 : 0);
		values.put(KEY_SAVED, message.isSave() ? 1 : 0);
		values.put(KEY_TIME, message.getTimeMessageSend());
		db.insert(TABLE_CHAT_MESSAGE, null, values);
	}

	/**
	 * All messages with this friend, oldest first.
	 */
	public Cursor getAllChatMessagesOfUser(String friendId) {
		// Ordering by the autoincrement _id gives insertion order, which the time text could not
		// sort correctly. The _id column is also required by CursorAdapter.
		return db.query(TABLE_CHAT_MESSAGE, new String[] { KEY_ID, KEY_FRIEND_ID, KEY_TEXT,
				KEY_SENT_BY_ME, KEY_SAVED, KEY_TIME }, KEY_FRIEND_ID + " = ?",
				new String[] { friendId }, null, null, KEY_ID + " ASC");
	}

	public void deleteAllUnSavedMessages() {
		// The string "0" matches the integer column because SQLite applies the column's numeric
		// affinity in the comparison.
		db.delete(TABLE_CHAT_MESSAGE, KEY_SAVED + " = ?", new String[] { "0" });
	}

	/**
	 * Deletes the whole history of this user.
	 */
	public void deleteDataBase() {
		db.delete(TABLE_CHAT_MESSAGE, null, null);
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		DataBaseHelper(Context context, String name) {
			// onCreate runs only when the file does not exist yet. onUpgrade is empty, so raising
			// DATABASE_VERSION would leave the existing table as it is.
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_CHAT_MESSAGE + " (" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_FRIEND_ID + " TEXT NOT NULL, "
					+ KEY_TEXT + " TEXT, " + KEY_SENT_BY_ME + " INTEGER NOT NULL, " + KEY_SAVED
					+ " INTEGER NOT NULL, " + KEY_TIME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
