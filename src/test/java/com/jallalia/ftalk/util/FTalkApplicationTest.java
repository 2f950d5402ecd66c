/*
 * Checks that setUsersAreChatingWith keeps the application's chat-partner list free of repeated
 * ids: adding 100002, 100003 and 100002 again leaves two entries, in order of first addition, with
 * the first object left in place.
 */
package com.jallalia.ftalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jallalia.ftalk.AppTestRunner;
import com.jallalia.ftalk.item.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The list of friends the user is chatting with holds each id once. */
@RunWith(AppTestRunner.class)
public class FTalkApplicationTest {
	@Test
	public void chatPartnerWithSameIdIsAddedOnce() {
		FTalkApplication app = (FTalkApplication) RuntimeEnvironment.getApplication();
		Friend first = friend("100002");
		app.setUsersAreChatingWith(first);
		app.setUsersAreChatingWith(friend("100003"));
		// This is a new Friend object with an existing id, so the size check shows that duplicates
		// are found by id rather than by identity.
		app.setUsersAreChatingWith(friend("100002"));
		assertEquals(2, app.getUsersAreChatingWith().size());
		assertSame(first, app.getUsersAreChatingWith().get(0));
		assertEquals("100003", app.getUsersAreChatingWith().get(1).getId());
	}

	private static Friend friend(String id) {
		Friend friend = new Friend();
		friend.setId(id);
		return friend;
	}
}
