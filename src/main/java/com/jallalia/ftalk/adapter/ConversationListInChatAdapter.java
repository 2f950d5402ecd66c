package com.jallalia.ftalk.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.ImageManager;

import java.util.List;

/**
 * Adapter of the open conversations list shown over the chat screen: photo, name and the number
 * of unread messages of each friend (item_in_conversation_list_in_chat).
 */
public class ConversationListInChatAdapter extends BaseAdapter {

	private List<Friend> friends;
	private Activity activity;
	private ImageManager imageManager;

	public ConversationListInChatAdapter(List<Friend> friends, Activity activity,
			Application application) {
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
		Friend friend = friends.get(position);
		View row = convertView;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.item_in_conversation_list_in_chat,
					parent, false);
		}

		ImageView photo = (ImageView) row.findViewById(R.id.photo_user_conv_list_in_chat);
		photo.setTag(friend.getUserImageUrl());
		imageManager.displayImage(friend.getUserImageUrl(), activity, photo);

		((TextView) row.findViewById(R.id.name_user_conv_list_in_chat)).setText(friend.getName());

		TextView nonRead = (TextView) row.findViewById(R.id.user_non_read_messages);
		if (friend.getNonReadyMessageOfUser() != 0) {
			nonRead.setText(Integer.toString(friend.getNonReadyMessageOfUser()));
			nonRead.setVisibility(View.VISIBLE);
		} else {
			nonRead.setVisibility(View.GONE);
		}
		return row;
	}
}
