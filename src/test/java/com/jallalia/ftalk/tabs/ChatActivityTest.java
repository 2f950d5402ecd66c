/*
 * Tests the chat screen with real sessions. Each test signs in, and openChat builds ChatActivity
 * from the intent that tapping a friend starts. The chat field it sets is what the messages, row
 * and send helpers read. row builds a fresh view from the adapter, so spans and preferences are
 * read as they stand at that call. ChatActivity's static listener and draft text are reset after
 * each test, so one test's chat does not reach the next. The three tests each set up their
 * friends' presence differently before opening the chat.
 */
package com.jallalia.ftalk.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallalia.ftalk.AppTestBase;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.util.PreferenceConstants;
import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The chat, opened from the friend list: messages (history, send, receive, unread count, switching
 * conversations), emoticons (bottom panel, popup, pictures in the rows), and the menus with the
 * friend's presence icon. Three methods because each part needs its own friends' state.
 */
public class ChatActivityTest extends AppTestBase {
	/**
	 * Set only by openChat; messages, row and send all read it, so openChat must run first.
	 */
	private ChatActivity chat;

	@After
	public void forgetChat() {
		// Static state outlives the activity, so it is cleared after every test.
		ChatActivity.reDrawChatListener = null;
		ChatActivity.anyTextBeforeInputToUser = "";
	}

	private ChatActivity openChat(Activity tabs, String name) {
		// tapFriend returns the intent that the friend list started; building from it gives a live
		// chat with that friend.
		chat = Robolectric.buildActivity(ChatActivity.class, tapFriend(tabs, name)).setup().get();
		return chat;
	}

	private ListView messages() {
		return (ListView) chat.findViewById(R.id.list_for_chat);
	}

	private CharSequence row(int position) {
		// A fresh view is built for the position instead of reading a laid-out child, so any row
		// can be read, on screen or not.
		View row = messages().getAdapter().getView(position, null, messages());
		// getText keeps the spans, which pictures counts.
		return ((TextView) row.findViewById(R.id.chat_message_sent)).getText();
	}

	private void send(String text) {
		((EditText) chat.findViewById(R.id.chat_text_send_message)).setText(text);
		chat.findViewById(R.id.chat_button_send_message).performClick();
	}

	@Test
	public void historySendReceiveUnreadAndSwitch() throws Exception {
		XMPPConnection ben = friendSignsIn("token-ben", true);
		XMPPConnection david = friendSignsIn("token-david", true);
		// Registered before anything is sent, so every message to Ben is collected.
		PacketCollector toBen = ben.createPacketCollector(new PacketTypeFilter(Message.class));
		Activity tabs = signIn();
		say(ben, "Hi Anna");
		// While no chat is open, Ben's message counts as unread.
		waitFor(() -> app.getNotReadMessages() == 1);

		openChat(tabs, "Ben Carter");
		assertEquals(1, messages().getAdapter().getCount());
		assertEquals("Hi Anna", row(0).toString());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_message_unread).getVisibility());
		// Opening the chat shows the history, hides the badge and sets the unread count back to 0.
		assertEquals(0, app.getNotReadMessages());

		send("Hello Ben");
		// nextResult waits up to 5000 ms for the message to reach Ben's connection.
		assertEquals("Hello Ben", ((Message) toBen.nextResult(5000)).getBody());
		assertEquals("Hello Ben", row(1).toString());
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_text_send_message)).getText().toString());

		say(ben, "How are you?");
		waitFor(() -> messages().getAdapter().getCount() == 3);
		assertEquals("How are you?", row(2).toString());
		// A message for the open conversation is shown at once and is not counted as unread.
		assertEquals(0, app.getNotReadMessages());

		say(david, "Ping");
		TextView unread = (TextView) chat.findViewById(R.id.chat_message_unread);
		// David's message belongs to another conversation, so the badge shows "1".
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());

		chat.findViewById(R.id.chat_button_show_another_conversation).performClick();
		ListView conversations = (ListView) chat.findViewById(R.id.list_for_conversations_in_chat);
		assertEquals(View.VISIBLE, conversations.getVisibility());
		for (int i = 0; i < conversations.getAdapter().getCount(); i++) {
			// Compared by identity, so the adapter must hold the same Friend objects that TempVar
			// holds.
			if (conversations.getAdapter().getItem(i) == TempVar.getFriendToID("100004")) {
				conversations.performItemClick(null, i, i);
			}
		}
		assertEquals("David Evans", ((TextView) chat.findViewById(R.id.chat_name_of_user)).getText().toString());
		assertEquals("Ping", row(0).toString());
		assertEquals(View.GONE, unread.getVisibility());
		// Opening David's conversation shows his message and clears both the badge and the count.
		assertEquals(0, app.getNotReadMessages());
	}

	@Test
	public void emoticonsFromPanelAndPopupShowAsPictures() throws Exception {
		openChat(signIn(), "Ben Carter");
		EditText input = (EditText) chat.findViewById(R.id.chat_text_send_message);
		// The panel's smile adds ":)"; the popup button chosen below adds "<3", giving ":)<3".
		chat.findViewById(R.id.emoticon_smile).performClick();
		chat.findViewById(R.id.chat_button_add_emoticons).performClick();
		// The popup shows on a later pass, so the test polls for it.
		waitFor(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((ViewGroup) popup.getContentView().findViewById(R.id.tracks)).getChildAt(2)
				.findViewById(R.id.emoticon_action_five_in_row).performClick();
		assertEquals(":)<3", input.getText().toString());
		// Choosing an emoticon also dismisses the popup.
		assertFalse(popup.isShowing());

		send(input.getText().toString());
		// ":)<3" is sent as two emoticons, so the row carries two image spans.
		assertEquals(2, pictures(row(0)));
		send("Sure, 12:30 at Sakura");
		send("https://x.example/a");
		send("See you ;)<3:D");
		send("ready <3");
		// A colon between digits and a URL are left as plain text.
		assertEquals("Sure, 12:30 at Sakura", row(1).toString());
		assertEquals("https://x.example/a", row(2).toString());
		// ";)", "<3" and ":D" are matched even with no spaces between them: three pictures.
		assertEquals(3, pictures(row(3)));
		assertEquals(1, pictures(row(4)));

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(PreferenceConstants.SHOW_EMOTICONS_KEY, false).commit();
		// Because row builds a new view, the switched-off preference applies without reopening the
		// chat, and the raw text comes back.
		assertEquals(":)<3", row(0).toString());
	}

	private static int pictures(CharSequence shown) {
		return ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length;
	}

	@Test
	public void menusAndPresenceIcon() throws Exception {
		// Opened (from a notification, say) in a new process with nobody signed in, the chat sends to
		// the login screen and pauses cleanly.
		ActivityController<ChatActivity> noUser = Robolectric.buildActivity(ChatActivity.class).setup();
		assertTrue(noUser.get().isFinishing());
		noUser.pause();

		openChat(signIn(), "Ben Carter");
		ImageView status = (ImageView) chat.findViewById(R.id.chat_status_of_user);
		// getCreatedFromResId names the drawable resource behind the status background.
		assertEquals(R.drawable.offline, shadowOf(status.getBackground()).getCreatedFromResId());
		XMPPConnection ben = friendSignsIn("token-ben", true);
		// Ben signing in turns the icon online; his disconnect below turns it back offline.
		waitFor(() -> shadowOf(status.getBackground()).getCreatedFromResId() == R.drawable.online);
		ben.disconnect();
		waitFor(() -> shadowOf(status.getBackground()).getCreatedFromResId() == R.drawable.offline);

		shadowOf((Activity) chat).clickMenuItem(R.id.chat_menu_add_emoticon);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_layout_emoticon).getVisibility());
		shadowOf((Activity) chat).clickMenuItem(R.id.chat_menu_invite_to_ftalk);
		assertTrue(((EditText) chat.findViewById(R.id.chat_text_send_message)).getText().toString()
				.endsWith("www.messenger-app.example/invite"));

		// The request count is taken first, so the invite's new request sits at index asked.
		int asked = Stubs.facebook.requests().size();
		chat.onContextItemSelected(new RoboMenuItem(R.id.chat_view_profile));
		assertEquals("http://www.facebook.com/100002", shadowOf((Activity) chat).getNextStartedActivity().getDataString());
		chat.onContextItemSelected(new RoboMenuItem(R.id.chat_view_photos));
		assertEquals("http://www.facebook.com/profile.php?id=100002&ref=ffa&sk=photos",
				shadowOf((Activity) chat).getNextStartedActivity().getDataString());
		chat.onContextItemSelected(new RoboMenuItem(R.id.chat_invite_to_flatk));
		waitFor(() -> Stubs.facebook.requests().size() > asked);
		// "to[0]" holds the first recipient of the request.
		assertEquals("100002", Stubs.facebook.requests().get(asked).getString("to[0]"));

		shadowOf((Activity) chat).clickMenuItem(R.id.chat_menu_close_chat);
		Intent tabs = shadowOf((Activity) chat).getNextStartedActivity();
		assertEquals(TabActivity.class.getName(), tabs.getComponent().getClassName());
		// Closing the chat starts the tabs and takes Ben out of the open conversations.
		assertFalse(TempVar.getFriendToID("100002").isAddToConversation());
	}
}
