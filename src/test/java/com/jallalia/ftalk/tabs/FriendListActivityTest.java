/*
 * Tests the friend list through real sign-ins and chat sessions. friendList signs in afresh on
 * each call. friendListHidingOffline first commits the preference that hides offline friends.
 * Presence and messages from the other accounts move friends between the online group (0) and the
 * offline group (1). The tests poll for these moves, and a one-second idle lets delayed redraws
 * run before the counts are read. Context menus appear as dialogs, and contextItem picks a row
 * from them by index.
 */
package com.jallalia.ftalk.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jallalia.ftalk.AppTestBase;
import com.jallalia.ftalk.PreferActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.SearchActivity;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.RootService;

import fbstub.Stubs;

import java.time.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Friend list. Its job is wide, so it has four tests, each from a fresh sign-in: the groups as
 * they follow the offline prompt, presence and a message (these change who is online); the same
 * while nobody is online; the context and options menus on a group header
 * and one friend; Back, which closes the app.
 */
public class FriendListActivityTest extends AppTestBase {
	/**
	 * Each call signs in again, so a test sees its own session and list.
	 */
	private FriendListActivity friendList() throws Exception {
		return (FriendListActivity) ((ActivityGroup) signIn()).getLocalActivityManager().getCurrentActivity();
	}

	/** The friend list with "show offline friends" off, as the preference stores it. */
	private FriendListActivity friendListHidingOffline() throws Exception {
		// Committed before sign-in, so the friend list reads it when it is created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(FriendListActivity.SHOW_OFFLINE_FRIENDS_KEY, false).commit();
		return friendList();
	}

	private static String name(ExpandableListAdapter groups, int group, int child) {
		return ((Friend) groups.getChild(group, child)).getName();
	}

	@Test
	public void groupsFollowPromptPresenceAndMessages() throws Exception {
		FriendListActivity friends = friendListHidingOffline();
		View prompt = friends.findViewById(R.id.friendlist_show_offline_friends);
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.exp_list);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Offline friends are hidden and nobody is online, so only the prompt shows.
		assertEquals(View.INVISIBLE, list.getVisibility());

		// Tapping the prompt's image shows everyone: a placeholder row in group 0, since nobody is
		// online, and all three friends in group 1.
		friends.findViewById(R.id.image_show_offline_friends).performClick();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(View.GONE, prompt.getVisibility());
		assertEquals(2, groups.getGroupCount());
		assertTrue(((Friend) groups.getChild(0, 0)).isFakeFriend());
		assertEquals(3, groups.getChildrenCount(1));

		int asked = Stubs.facebook.requests().size();
		// Clicking the placeholder sends an invite whose recipients are asserted below.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		waitFor(() -> Stubs.facebook.requests().size() > asked);
		JSONObject invited = Stubs.facebook.requests().get(asked);
		assertEquals("100003", invited.getString("to[0]"));
		assertEquals("100004", invited.getString("to[1]"));

		friendSignsIn("token-ben", true);
		waitFor(() -> "Ben Carter".equals(name(groups, 0, 0)));
		// Ben's sign-in replaces the placeholder: the online group has one child and the offline
		// group has two.
		assertEquals(1, groups.getChildrenCount(0));
		assertEquals(2, groups.getChildrenCount(1));

		// David signs in, and the false argument leaves him without presence, yet his message
		// still moves him online: two online, and Chloe alone offline.
		XMPPConnection david = friendSignsIn("token-david", false);
		say(david, "Hi Anna");
		waitFor(() -> groups.getChildrenCount(0) == 2);
		assertEquals("David Evans", name(groups, 0, 1));
		assertEquals(1, groups.getChildrenCount(1));
		assertEquals("Chloe Dubois", name(groups, 1, 0));
		say(david, "Still there?"); // he stays once in the online group
		// Waits until both of David's messages have been broadcast, then idles a second so any
		// delayed redraw has run before counting.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> RootService.INTENT_FILTER_FRIEND.equals(intent.getAction())).count() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, groups.getChildrenCount(0));
		// Four flat rows, with two in group 0, show that the second message added no extra row for
		// David.
		assertEquals(4, list.getCount());
	}

	/**
	 * Offline friends hidden and nobody online: a message from a friend without presence leaves
	 * the prompt alone; a friend coming online fills the list and hides the prompt, going offline
	 * again shows the prompt; then, with the placeholder row in the online group, a message from
	 * the friend without presence moves the sender into that group.
	 */
	@Test
	public void presenceAndMessagesWhileNobodyIsOnline() throws Exception {
		FriendListActivity friends = friendListHidingOffline();
		View prompt = friends.findViewById(R.id.friendlist_show_offline_friends);
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.exp_list);

		// David, without presence, sends a message; the broadcast is awaited before the unchanged
		// prompt is checked.
		XMPPConnection david = friendSignsIn("token-david", false);
		say(david, "Hello");
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(intent -> RootService.INTENT_FILTER_FRIEND.equals(intent.getAction())));
		// The message counts as unread even though the list stays hidden.
		assertEquals(1, app.getNotReadMessages());
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());

		XMPPConnection ben = friendSignsIn("token-ben", true);
		waitFor(() -> prompt.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Ben Carter", name(list.getExpandableListAdapter(), 0, 0));
		assertEquals(2, list.getCount()); // the online group and Ben

		ben.disconnect();
		waitFor(() -> prompt.getVisibility() == View.VISIBLE);
		// After Ben goes offline, a second of idling lets the delayed update empty the online
		// group.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));

		friends.findViewById(R.id.image_show_offline_friends).performClick();
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Showing offline friends again puts the placeholder first in group 0.
		assertTrue(((Friend) groups.getChild(0, 0)).isFakeFriend());
		say(david, "Hi Anna");
		// Worked case: the offline group drops from three to two, and David follows the
		// placeholder at index 1 of group 0.
		waitFor(() -> groups.getChildrenCount(1) == 2);
		assertEquals("David Evans", name(groups, 0, 1));
	}

	@Test
	public void contextAndOptionsMenusActOnFriends() throws Exception {
		FriendListActivity friends = friendList();
		ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.exp_list);
		list.showContextMenuForChild(list.getChildAt(0)); // the "Online" group header gets no menu
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Clicking the offline group's header expands it, and idling lays out its rows.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		shadowOf(Looper.getMainLooper()).idle();
		View ben = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))
				- list.getFirstVisiblePosition());

		// Menu items by index: 0 opens a chat, 1 the profile, 2 the photos, 3 an invite.
		contextItem(list, ben, 0);
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("100002", app.getCurrentFriend().getId());
		contextItem(list, ben, 1);
		Intent profile = started();
		assertEquals(Intent.ACTION_VIEW, profile.getAction());
		assertEquals("http://www.facebook.com/100002", profile.getDataString());
		contextItem(list, ben, 2);
		assertEquals("http://www.facebook.com/profile.php?id=100002&ref=ffa&sk=photos", started().getDataString());
		int asked = Stubs.facebook.requests().size();
		contextItem(list, ben, 3);
		waitFor(() -> Stubs.facebook.requests().size() > asked);
		assertEquals("100002", Stubs.facebook.requests().get(asked).getString("to[0]"));
		// An invite from one friend's menu names only that friend.
		assertFalse(Stubs.facebook.requests().get(asked).has("to[1]"));

		Menu menu = new RoboMenu(friends);
		friends.onCreateOptionsMenu(menu);
		friends.onOptionsItemSelected(menu.findItem(R.id.menu_invite));
		waitFor(() -> Stubs.facebook.requests().size() > asked + 1);
		// The options menu's invite sends the next request, and its second recipient is "100004".
		assertEquals("100004", Stubs.facebook.requests().get(asked + 1).getString("to[1]"));
		friends.onOptionsItemSelected(menu.findItem(R.id.menu_preferences));
		assertEquals(PreferActivity.class.getName(), started().getComponent().getClassName());
		friends.onOptionsItemSelected(menu.findItem(R.id.menu_search));
		assertEquals(SearchActivity.class.getName(), started().getComponent().getClassName());
		friends.onOptionsItemSelected(menu.findItem(R.id.menu_logout));
		// Logout from this menu only shows the confirm dialog.
		assertEquals(friends.getString(R.string.signout_application_dialog_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static void contextItem(ExpandableListView list, View child, int item) {
		list.showContextMenuForChild(child);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void backAsksBeforeClosingTheApp() throws Exception {
		FriendListActivity friends = friendList();
		// Back is delivered straight to onKeyDown, which opens the dialog instead of finishing.
		friends.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(friends.getString(R.string.close_application_dialog_text),
				shadowOf(ask).getMessage().toString());
		assertFalse(friends.isFinishing());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming signs the user out of chat, finishes the list and sets the app's close flag.
		waitFor(() -> !Stubs.chat.isAvailable("100001"));
		assertTrue(friends.isFinishing());
		assertTrue(app.isShouldCloseApp());
	}
}
