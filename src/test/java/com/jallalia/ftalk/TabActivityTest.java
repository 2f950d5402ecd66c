/*
 * Signs in, then checks the tab host in three steps. It counts the tabs and the activity behind
 * tab 0 and tab 2. It then has Ben send a chat message and waits for the unread badge to show it.
 * Last, it builds a new TabActivity with the show-tab action and checks that it opens on the
 * conversations tab.
 */
package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallalia.ftalk.tabs.ConversationListActivity;
import com.jallalia.ftalk.tabs.FriendListActivity;
import com.jallalia.ftalk.tabs.SocialStaffActivity;
import com.jallalia.ftalk.util.RootService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Tabs: the three tab screens, the unread count on top, the showTab notification. */
public class TabActivityTest extends AppTestBase {
	@Test
	public void tabsCountUnreadMessagesAndShowTabOpensConversations() throws Exception {
		ActivityGroup tabs = (ActivityGroup) signIn();
		assertEquals(3, TabActivity.mTabHost.getTabWidget().getTabCount());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof FriendListActivity);
		// Setting tab 2 makes the local activity manager's current activity the social screen.
		TabActivity.mTabHost.setCurrentTab(2);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof SocialStaffActivity);

		TextView unread = (TextView) tabs.findViewById(R.id.tab_activity_top_non_read_mes);
		assertEquals(View.GONE, unread.getVisibility());
		// Ben's session sends to Anna's chat address; the message reaches the app, and the top
		// badge turns visible with the count "1".
		friendSignsIn("token-ben", true).getChatManager().createChat("-100001@chat.facebook.com", null)
				.sendMessage("Hi Anna");
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());

		// mTabHost is static, so after this build it refers to the new activity's host, which the
		// next assertions read.
		Activity shown = Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).setAction(RootService.NOTIFY_INTENT_SHOW_TAB)).setup().get();
		assertEquals(1, TabActivity.mTabHost.getCurrentTab());
		assertTrue(((ActivityGroup) shown).getLocalActivityManager()
				.getCurrentActivity() instanceof ConversationListActivity);
	}
}
