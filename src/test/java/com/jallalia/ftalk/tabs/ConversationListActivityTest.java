/*
 * Tests the conversations tab with real sessions. showConversations selects tab 1 and stores its
 * current activity, and list and names read that stored activity. names joins the row names with
 * ';', so one string checks both order and count. contextItem long-presses a row and picks an item
 * from the menu that Robolectric shows as a dialog. The first test builds an order from an
 * incoming and an opened chat and reorders it. The second closes all chats through the options
 * menu's dialog.
 */
package com.jallalia.ftalk.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jallalia.ftalk.AppTestBase;
import com.jallalia.ftalk.PreferActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The conversations tab: open chats newest first, an incoming chat, the context and options menus. */
public class ConversationListActivityTest extends AppTestBase {
	/**
	 * Set by showConversations; list and names see the activity that was current at the last call.
	 */
	private ConversationListActivity conversations;

	@After
	public void forgetConversationList() {
		// The static listener is cleared, so no later test reaches this test's activity through
		// it.
		ConversationListActivity.redrawConversationListListener = null;
	}

	/** Shows the conversations tab, as a tap on it does. */
	private void showConversations(Activity tabs) {
		TabActivity.mTabHost.setCurrentTab(1);
		conversations = (ConversationListActivity) ((ActivityGroup) tabs).getLocalActivityManager()
				.getCurrentActivity();
	}

	private ListView list() {
		return (ListView) conversations.findViewById(R.id.list_of_conversation);
	}

	private String names() {
		ListAdapter adapter = list().getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each name ends in ';', so "A;B;" tells order and count apart from a single name.
			names.append(((Friend) adapter.getItem(i)).getName()).append(';');
		}
		return names.toString();
	}

	/** Long-presses the row at position and picks the context menu's item (open, close, invite). */
	private void contextItem(int item, int position) {
		// Lays out pending rows first, since getChildAt only sees laid-out children.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the rows on screen, hence the subtraction.
		list().showContextMenuForChild(list().getChildAt(position - list().getFirstVisiblePosition()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void incomingAndOpenedChatsNewestFirstWithContextMenu() throws Exception {
		XMPPConnection david = friendSignsIn("token-david", true);
		Activity tabs = signIn();
		showConversations(tabs);
		assertEquals(View.VISIBLE, conversations.findViewById(R.id.conversation_image_no_actvive_chat).getVisibility());
		// With no chats, the image shows and the list is invisible rather than gone.
		assertEquals(View.INVISIBLE, list().getVisibility());

		say(david, "Ping");
		// David's incoming message alone opens a conversation with him.
		waitFor(() -> list().getVisibility() == View.VISIBLE && "David Evans;".equals(names()));

		TabActivity.mTabHost.setCurrentTab(0);
		tapFriend(tabs, "Ben Carter");
		showConversations(tabs);
		// Opening Ben's chat from the friend list puts him above David: the newest first.
		assertEquals("Ben Carter;David Evans;", names());

		// Position 1 is David; opening his chat moves him back to the top.
		list().performItemClick(null, 1, 1);
		assertEquals(ChatActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("David Evans", app.getCurrentFriend().getName());
		TabActivity.mTabHost.setCurrentTab(0);
		showConversations(tabs);
		assertEquals("David Evans;Ben Carter;", names());

		// Row 1 is now Ben, and item 0 opens his chat.
		contextItem(0, 1);
		assertEquals(ChatActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ben Carter", app.getCurrentFriend().getName());
		int asked = Stubs.facebook.requests().size();
		contextItem(2, 0);
		waitFor(() -> Stubs.facebook.requests().size() > asked);
		// Row 0 is David, whose id "100004" is the request's first recipient.
		assertEquals("100004", Stubs.facebook.requests().get(asked).getString("to[0]"));
		contextItem(1, 0);
		// Closing row 0 (David) leaves only Ben.
		assertEquals("Ben Carter;", names());
	}

	@Test
	public void closeAllChatsAfterTheDialogAndPreferences() throws Exception {
		Activity tabs = signIn();
		tapFriend(tabs, "Ben Carter");
		showConversations(tabs);
		assertEquals("Ben Carter;", names());

		shadowOf((Activity) conversations).clickMenuItem(R.id.menu_conv_list_close_all_chats);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Worked case: after the positive button, Ben's conversation is still open; the negative
		// button below is the one that closes all.
		assertTrue(TempVar.getFriendToID("100002").isAddToConversation());
		shadowOf((Activity) conversations).clickMenuItem(R.id.menu_conv_list_close_all_chats);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(TempVar.getFriendToID("100002").isAddToConversation());
		assertEquals(View.INVISIBLE, list().getVisibility());
		// With every chat closed, the list goes invisible and the image returns.
		assertEquals(View.VISIBLE, conversations.findViewById(R.id.conversation_image_no_actvive_chat).getVisibility());

		shadowOf((Activity) conversations).clickMenuItem(R.id.menu_conv_list_preferences);
		assertEquals(PreferActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}
}
