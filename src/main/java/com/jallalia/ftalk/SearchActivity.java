/*
 * Filters the shared friend list from TempVar.getFriends() and shows the matches through the same
 * two-group ExpandableAdapter that the friend list uses, or shows a "no match" image instead. The
 * search runs on every text change and on each resume. Matching is a case-insensitive substring
 * test on the name. Offline friends count only while the application's show-offline setting is on.
 * Tapping a real friend marks it as added to the conversations, stamps the time it was opened,
 * stores it as the application's current friend and starts ChatActivity. The menu either clears
 * the text or returns to the first tab of TabActivity.
 */
package com.jallalia.ftalk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jallalia.ftalk.adapter.ExpandableAdapter;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.tabs.ChatActivity;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.SortConstants;
import com.jallalia.ftalk.util.TempVar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Search screen: friends whose name contains the typed text (case ignored), in the online and
 * offline groups of the friend list, or the "no match" image when there is none. A tap opens the
 * chat.
 */
public class SearchActivity extends CommonActivity implements TextWatcher,
		ExpandableListView.OnChildClickListener {

	private EditText textSearch;
	private ImageView imageNoMatchFound;
	private ExpandableListView expandableList;
	private FTalkApplication fTalkApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		fTalkApplication = (FTalkApplication) getApplication();
		textSearch = (EditText) findViewById(R.id.search_layout_edit_text);
		imageNoMatchFound = (ImageView) findViewById(R.id.search_layout_image_no_match_found);
		expandableList = (ExpandableListView) findViewById(R.id.search_layout_expandable_list);
		expandableList.setGroupIndicator(null);
		expandableList.setChildIndicator(null);
		expandableList.setOnChildClickListener(this);
		textSearch.addTextChangedListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Searches again with the current text so the results follow any change to the friend list
		// since the last search; this is skipped while the application is flagged to close.
		if (!fTalkApplication.isShouldCloseApp()) {
			search(textSearch.getText().toString());
		}
	}

	/**
	 * Shows the friends whose name contains the text; offline friends only while the application
	 * shows them.
	 */
	private void search(String text) {
		// Both sides are lowercased, so "an" matches "Anna" and "Dan". An empty text is contained
		// in every name, so all friends with a name match. A friend with a null name never
		// matches.
		String lowerText = text.toLowerCase();
		List<Friend> found = new ArrayList<Friend>();
		for (Friend friend : TempVar.getFriends()) {
			if (friend.getName() != null && friend.getName().toLowerCase().contains(lowerText)
					&& (fTalkApplication.isShowOfflineFriends() || !HandlerConstants.ONLINE_STATUS_OFFLINE
							.equals(friend.getUserStatus()))) {
				found.add(friend);
			}
		}

		if (found.size() == 0) {
			imageNoMatchFound.setVisibility(View.VISIBLE);
			expandableList.setVisibility(View.INVISIBLE);
		} else {
			imageNoMatchFound.setVisibility(View.GONE);
			expandableList.setVisibility(View.VISIBLE);
			// typeOfSorting is a static field read by the Friend comparator, so it must be set
			// before sorting. It stays set for any later sort until something changes it.
			Friend.typeOfSorting = SortConstants.SORT_BY_NAME;
			Collections.sort(found, new Friend());
			ExpandableAdapter adapter = new ExpandableAdapter(found, this, getApplication());
			expandableList.setAdapter(adapter);
			// A freshly set adapter has its groups collapsed, so each one is expanded.
			// getGroupCount is 1 or 2, depending on the show-offline setting.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				expandableList.expandGroup(i);
			}
		}
	}

	/**
	 * Opens the chat with the friend, as the friend list does. The "no one is online" row does
	 * nothing.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		Friend friend = (Friend) parent.getExpandableListAdapter().getChild(groupPosition,
				childPosition);
		// The fake friend is the "no one is online" placeholder, which has no chat to open.
		if (!friend.isFakeFriend()) {
			fTalkApplication.setChangeAdapterView(false);
			friend.setAddToConversation(true);
			friend.setLastTimeOpenConversation(Calendar.getInstance().getTime());
			fTalkApplication.setCurrentFriend(friend);
			startActivity(new Intent(this, ChatActivity.class));
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_for_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search_screen_clear_search) {
			// Setting empty text fires afterTextChanged, which searches with "" and so lists every
			// named friend again.
			textSearch.setText("");
		}
		if (item.getItemId() == R.id.menu_search_screen_go_to_friend_list) {
			startActivity(new Intent(this, TabActivity.class));
			// startActivity does not create the activity immediately, so this switches the tab
			// host of an already existing TabActivity. mTabHost is null if no TabActivity has been
			// created yet.
			if (TabActivity.mTabHost != null) {
				TabActivity.mTabHost.setCurrentTab(0);
			}
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public void afterTextChanged(Editable text) {
		// Each edit rebuilds the result list and replaces the adapter.
		search(text.toString());
	}

	public void beforeTextChanged(CharSequence text, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {

	}

	@Override
	protected void handleOKResult(Message msg) {

	}

	@Override
	protected void handleFaildResult(Message msg) {

	}
}
