/*
 * Fills the narrower rows of the conversation list shown over the chat. It reuses the parent's
 * friend list, activity and image manager, but inflates its own layout with only the photo, the
 * name and the unread count.
 */
package com.jallalia.ftalk.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.item.Friend;

import java.util.List;

/**
 * Adapter of the open conversations list shown over the chat screen: photo, name and the number
 * of unread messages of each friend (item_in_conversation_list_in_chat).
 */
public class ConversationListInChatAdapter extends ConversationListAdapter {

	public ConversationListInChatAdapter(List<Friend> friends, Activity activity,
			Application application) {
		super(friends, activity, application);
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
		// The tag holds the URL of the friend now shown in this possibly recycled row, and it is
		// set before displayImage, as the other adapters do.
		photo.setTag(friend.getUserImageUrl());
		imageManager.displayImage(friend.getUserImageUrl(), activity, photo);

		((TextView) row.findViewById(R.id.name_user_conv_list_in_chat)).setText(friend.getName());

		// Uses the same showNonRead as ConversationListAdapter, so a count of 0 hides the view.
		showNonRead((TextView) row.findViewById(R.id.user_non_read_messages), friend);
		return row;
	}
}
