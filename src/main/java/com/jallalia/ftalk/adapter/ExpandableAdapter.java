/*
 * Splits the given friends by presence into an online list and an offline list, stored in itemList
 * in that order, and serves them to an ExpandableListView. getGroupCount reads the application's
 * show-offline setting on each call. With that setting off, the offline list still exists but is
 * not shown. A fake placeholder friend goes into the online list only when neither the given
 * friends nor the whole friend list in TempVar has anyone online. getChildType and getChildView
 * give that placeholder its own view type and layout, and the group headers count only real
 * friends.
 */
package com.jallalia.ftalk.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.ImageManager;
import com.jallalia.ftalk.util.TempVar;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends in two groups: 0 online, 1 offline (status "offline"). When no friend of the user is
 * online a fake friend stands in group 0 and shows the "no one is online" row. While the
 * application hides offline friends only group 0 is shown.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

	private static final String[] GROUP_NAMES = { "Online", "Offline" };
	private static final int TYPE_FRIEND = 0;
	private static final int TYPE_FAKE = 1;

	private List<List<Friend>> itemList;
	private Activity activity;
	private FTalkApplication fTalkApplication;
	private ImageManager imageManager;

	public ExpandableAdapter(List<Friend> friends, Activity activity, Application application) {
		this.activity = activity;
		fTalkApplication = (FTalkApplication) application;
		imageManager = fTalkApplication.getImageManager();

		List<Friend> online = new ArrayList<Friend>();
		List<Friend> offline = new ArrayList<Friend>();
		for (Friend friend : friends) {
			// Any status other than the offline constant, including null, counts as online.
			if (HandlerConstants.ONLINE_STATUS_OFFLINE.equals(friend.getUserStatus())) {
				offline.add(friend);
			} else {
				online.add(friend);
			}
		}
		// Search results may hold no online friend while others are online: no placeholder then.
		boolean friendOnline = false;
		// The whole friend list is checked, not just the given one. For example, a search matching
		// only offline friends while someone else is online gets an empty online group rather than
		// the placeholder.
		for (Friend friend : TempVar.getFriends()) {
			// An empty friend list leaves this false, so an empty online result then gets the
			// placeholder.
			friendOnline |= !HandlerConstants.ONLINE_STATUS_OFFLINE.equals(friend.getUserStatus());
		}
		if (online.size() == 0 && !friendOnline) {
			Friend fake = new Friend();
			fake.setFakeFriend(true);
			online.add(fake);
		}
		itemList = new ArrayList<List<Friend>>();
		itemList.add(online);
		itemList.add(offline);
	}

	/**
	 * Returns the live lists: changes show after notifyDataSetChanged.
	 */
	public List<List<Friend>> getItemList() {
		return itemList;
	}

	@Override
	public int getGroupCount() {
		// Group 1 can only be reached while the setting is on, and a change to the setting shows
		// on the next refresh of the list.
		return fTalkApplication.isShowOfflineFriends() ? 2 : 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return itemList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildTypeCount() {
		// Two view types keep recycled placeholder rows and friend rows apart. getChildView
		// therefore never receives a rowlayout row for the fake friend, or the other way round.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return ((Friend) getChild(groupPosition, childPosition)).isFakeFriend() ? TYPE_FAKE
				: TYPE_FRIEND;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.row, parent, false);
		}
		((ImageView) row.findViewById(R.id.collasped))
				.setImageResource(isExpanded ? R.drawable.collapsed_exp : R.drawable.collapsed);
		((TextView) row.findViewById(R.id.gropeType)).setText(GROUP_NAMES[groupPosition]);

		int count = 0;
		// The placeholder is skipped, so an online group holding only the fake friend shows "(0)".
		for (Friend friend : itemList.get(groupPosition)) {
			if (!friend.isFakeFriend()) {
				count++;
			}
		}
		((TextView) row.findViewById(R.id.gropeCount)).setText("(" + count + ")");
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		Friend friend = (Friend) getChild(groupPosition, childPosition);
		if (friend.isFakeFriend()) {
			// A recycled view of TYPE_FAKE is already the no-friends layout and needs no binding.
			if (convertView != null) {
				return convertView;
			}
			return activity.getLayoutInflater().inflate(R.layout.no_friends_online_element,
					parent, false);
		}
		return ConversationListAdapter.getFriendView(friend, convertView, parent, activity,
				imageManager);
	}
}
