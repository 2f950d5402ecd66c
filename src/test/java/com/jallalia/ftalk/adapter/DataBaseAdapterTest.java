/*
 * Every test starts from the same three messages that fill adds to the database opened for
 * "100001". These are a saved, untimed "hi" to "100002", an unsaved "yo" to "100003" at "Jan 01
 * 10:00", and an unsaved "bye" to "100002" at "Jan 01 09:00". rows turns a friend's cursor into
 * text@time pairs joined by commas. One string comparison then checks content, order and count
 * together. After each test, close releases the database.
 */
package com.jallalia.ftalk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.jallalia.ftalk.AppTestRunner;
import com.jallalia.ftalk.item.ChatMessage;
import com.jallalia.ftalk.item.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The chat history: per friend, oldest first; unsaved messages go at the next start, all on clear. */
@RunWith(AppTestRunner.class)
public class DataBaseAdapterTest {
	private DataBaseAdapter db;
	/**
	 * Added with a null time; the adapter fills in a send time when storing, and the tests read
	 * that time back from the message.
	 */
	private ChatMessage untimed;

	@Before
	public void fill() {
		db = new DataBaseAdapter(RuntimeEnvironment.getApplication());
		db.open("100001");
		untimed = add("100002", "hi", true, null);
		add("100003", "yo", false, "Jan 01 10:00");
		add("100002", "bye", false, "Jan 01 09:00");
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void messagesOfFriendComeOldestFirstWithTime() {
		assertNotNull(untimed.getTimeMessageSend());
		// Expected: "hi" first and "bye" second, the order in which they were added.
		assertEquals("hi@" + untimed.getTimeMessageSend() + ",bye@Jan 01 09:00", rows("100002"));
	}

	@Test
	public void deleteAllUnSavedMessagesKeepsSavedOnes() {
		db.deleteAllUnSavedMessages();
		assertEquals("hi@" + untimed.getTimeMessageSend(), rows("100002"));
		// "yo" was the only message of "100003" and was unsaved, so no rows remain and rows
		// returns the empty string.
		assertEquals("", rows("100003"));
	}

	@Test
	public void deleteDataBaseEmptiesHistory() {
		db.deleteDataBase();
		assertEquals("", rows("100002") + rows("100003"));
	}

	private ChatMessage add(String friendId, String text, boolean save, String time) {
		Friend friend = new Friend();
		friend.setId(friendId);
		ChatMessage message = new ChatMessage();
		message.setFriendInChat(friend);
		message.setText(text);
		message.setSave(save);
		message.setTimeMessageSend(time);
		db.addMessageToDatabase(message);
		return message;
	}

	private String rows(String friendId) {
		StringBuilder rows = new StringBuilder();
		// The cursor is closed after reading, so each call releases what it opened.
		Cursor c = db.getAllChatMessagesOfUser(friendId);
		while (c.moveToNext()) {
			rows.append(rows.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex(DataBaseAdapter.KEY_TEXT)))
					.append('@').append(c.getString(c.getColumnIndex(DataBaseAdapter.KEY_TIME)));
		}
		c.close();
		return rows.toString();
	}
}
