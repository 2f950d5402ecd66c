/*
 * Drives the preferences screen from a signed-in session. The test first stores one saved message
 * from Ben under account "100001" and marks him as in a conversation. It opens the screen through
 * the friend list's menu, then flips each switch, confirms clear history and taps about. The
 * private click helper finds a preference by its key in the screen's list and performs a row
 * click, so each step goes through the same item-click path a tap would. The prefer field is set
 * when the activity is built, and click depends on it.
 */
package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.jallalia.ftalk.adapter.DataBaseAdapter;
import com.jallalia.ftalk.item.ChatMessage;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.PreferenceConstants;
import com.jallalia.ftalk.util.TempVar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Preferences: the four switches under their keys, clear history (dialog, database, conversations), about. */
public class PreferActivityTest extends AppTestBase {
	/**
	 * Null until the test builds the activity from the started intent; click reads its list, so it
	 * must not run before that.
	 */
	private PreferActivity prefer;

	@Test
	public void storesSwitchesClearsHistoryAndOpensAbout() throws Exception {
		TabActivity tabs = (TabActivity) signIn();
		Friend ben = TempVar.getFriendToID("100002");
		// Gives clear history an open-conversation flag to reset, which is asserted false at the
		// end.
		ben.setAddToConversation(true);
		DataBaseAdapter db = new DataBaseAdapter(app);
		db.open("100001");
		ChatMessage message = new ChatMessage();
		message.setFriendInChat(ben);
		message.setText("Hi");
		// The message is stored as saved, so the later empty result shows clear history removes
		// saved rows too.
		message.setSave(true);
		db.addMessageToDatabase(message);

		shadowOf(tabs.getLocalActivityManager().getCurrentActivity()).clickMenuItem(R.id.menu_preferences);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PreferActivity.class.getName(), intent.getComponent().getClassName());
		// The shadow only records the start, so the recorded intent is replayed into a real
		// activity that Robolectric creates, starts and resumes.
		prefer = Robolectric.buildActivity(PreferActivity.class, intent).setup().get();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		for (String key : new String[] { PreferenceConstants.MESSAGE_NOTIFICATION_KEY, PreferenceConstants.SAVE_KEY,
				PreferenceConstants.SHOW_EMOTICONS_KEY, PreferenceConstants.SHOW_OFFLINE_FRIENDS }) {
			assertTrue(click(key) instanceof CheckBoxPreference);
			// One click must leave the stored value false; the default of true makes this fail if
			// the click stored nothing at all.
			assertFalse(prefs.getBoolean(key, true));
		}

		click(PreferenceConstants.CLEAR_DATA);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted on the main looper by the dialog's positive button before the database
		// and the friend are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getAllChatMessagesOfUser("100002").getCount());
		assertFalse(ben.isAddToConversation());

		click(PreferenceConstants.ABOUT_KEY);
		assertEquals(AboutActivity.class.getName(),
				shadowOf((Activity) prefer).getNextStartedActivity().getComponent().getClassName());
		db.close();
	}

	/** Clicks the row of that preference in the screen's list. */
	private Preference click(String key) {
		ListView list = prefer.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Preference preference = (Preference) list.getAdapter().getItem(i);
			if (key.equals(preference.getKey())) {
				// getView builds a fresh row to pass as the clicked view; position and id are both
				// i.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return preference;
			}
		}
		// A key not found in the list fails the test with the key as the message instead of
		// returning null.
		throw new AssertionError(key);
	}
}
