/*
 * Runs the search screen against a real signed-in session. David signs in before the user, so he
 * is online, and the search is requested from tab 1's activity. The test builds SearchActivity
 * from the intent that this request starts. It then types text to filter, taps a result to open a
 * chat, and uses both menu items. The list and the no-match image are read after each change to
 * check which of the two is shown.
 */
package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.tabs.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/**
 * Search: friends whose name contains the text (with no "nobody is online" row while a friend is
 * online), the "no match" image, tap to chat, its menu.
 */
public class SearchActivityTest extends AppTestBase {
	@Test
	public void searchFindsFriendsByNameAndOpensChat() throws Exception {
		// David's session exists before sign-in, so the online group is never empty here and the
		// placeholder row is not added.
		friendSignsIn("token-david", true);
		ActivityGroup tabs = (ActivityGroup) signIn();
		// Clicking the tab's view switches the host to tab 1; the search is then requested from
		// that tab's current activity.
		TabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(1, TabActivity.mTabHost.getCurrentTab());
		tabs.getLocalActivityManager().getCurrentActivity().onSearchRequested();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		EditText text = (EditText) search.findViewById(R.id.search_layout_edit_text);
		ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_layout_expandable_list);
		View noMatch = search.findViewById(R.id.search_layout_image_no_match_found);

		// "xyz" matches no name, so the image shows and the list turns invisible rather than gone.
		text.setText("xyz");
		assertEquals(View.VISIBLE, noMatch.getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());
		// Of the three offline friends, only "Ben Carter" contains "ar", so group 1 holds one
		// child; David is online and does not match, so group 0 is empty.
		text.setText("ar");
		assertEquals(View.GONE, noMatch.getVisibility());
		ExpandableListAdapter found = list.getExpandableListAdapter();
		assertEquals(0, found.getChildrenCount(0)); // David is online: no "nobody is online" row
		assertEquals(1, found.getChildrenCount(1));
		assertEquals("Ben Carter", ((Friend) found.getChild(1, 0)).getName());

		// The flat position of child (1, 0) is derived from its packed position; a null view is
		// enough for the click handler.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)),
				0);
		assertEquals(ChatActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("100002", app.getCurrentFriend().getId());

		Menu menu = new RoboMenu(search);
		search.onCreateOptionsMenu(menu);
		search.onOptionsItemSelected(menu.findItem(R.id.menu_search_screen_clear_search));
		assertEquals("", text.getText().toString());
		// Clearing the text restores the offline group to two friends, since David is counted in
		// the online group.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
		search.onOptionsItemSelected(menu.findItem(R.id.menu_search_screen_go_to_friend_list));
		assertEquals(TabActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Going back to the friend list selects tab 0 on the static host and finishes the search.
		assertEquals(0, TabActivity.mTabHost.getCurrentTab());
		assertTrue(search.isFinishing());
	}
}
