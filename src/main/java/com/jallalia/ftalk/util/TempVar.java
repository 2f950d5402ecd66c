package com.jallalia.ftalk.util;

import com.jallalia.ftalk.item.Friend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide friend list of the signed-in user. It is filled by background threads and read by
 * the screens and the service, so it is a copy-on-write list: iterating never fails while another
 * thread changes it.
 */
public class TempVar {

	private static final List<Friend> friends = new CopyOnWriteArrayList<Friend>();

	public static List<Friend> getFriends() {
		return friends;
	}

	/**
	 * Returns the friend with this id, or null when the list has none.
	 */
	public static Friend getFriendToID(String id) {
		for (Friend friend : friends) {
			if (id != null && id.equals(friend.getId()))
				return friend;
		}
		return null;
	}
}
