package com.jallalia.ftalk.adapter;

import android.app.Activity;
import android.app.Application;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.ImageManager;

import java.util.Date;
import java.util.List;

/**
 * Adapter of the open conversations list: one row (rowlayout) per friend, with photo, name,
 * presence, birthday box and the number of unread messages.
 */
public class ConversationListAdapter extends BaseAdapter {

	protected List<Friend> friends;
	protected Activity activity;
	protected ImageManager imageManager;

	public ConversationListAdapter(List<Friend> friends, Activity activity, Application application) {
		this.friends = friends;
		this.activity = activity;
		imageManager = ((FTalkApplication) application).getImageManager();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getFriendView(friends.get(position), convertView, parent, activity, imageManager);
	}

	/**
	 * Fills a rowlayout row (a new one when convertView is null) with the friend. Also used by
	 * ExpandableAdapter for its friend rows.
	 */
	static View getFriendView(Friend friend, View convertView, ViewGroup parent,
			Activity activity, ImageManager imageManager) {
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.rowlayout, parent, false);
		}

		ImageView image = (ImageView) row.findViewById(R.id.user_image);
		image.setTag(friend.getUserImageUrl());
		imageManager.displayImage(friend.getUserImageUrl(), activity, image);

		((TextView) row.findViewById(R.id.rowtext_top)).setText(friend.getName());

		ImageView status = (ImageView) row.findViewById(R.id.online_status);
		if (HandlerConstants.ONLINE_STATUS_OFFLINE.equals(friend.getUserStatus())) {
			status.setImageResource(R.drawable.offline);
		} else {
			status.setImageResource(R.drawable.online);
		}

		// Facebook's birthday_date starts with MM/DD.
		String birthday = friend.getDateOfBirth();
		String today = DateFormat.format("MM/dd", new Date()).toString();
		row.findViewById(R.id.user_birthday_box).setVisibility(
				birthday != null && birthday.startsWith(today) ? View.VISIBLE : View.GONE);

		showNonRead((TextView) row.findViewById(R.id.conversation_adapter_item_non_read_messages),
				friend);
		return row;
	}

	/** Shows the friend's number of unread messages, or hides the view when there are none. */
	static void showNonRead(TextView nonRead, Friend friend) {
		if (friend.getNonReadMessageOfUser() != 0) {
			nonRead.setText(Integer.toString(friend.getNonReadMessageOfUser()));
			nonRead.setVisibility(View.VISIBLE);
		} else {
			nonRead.setVisibility(View.GONE);
		}
	}
}
