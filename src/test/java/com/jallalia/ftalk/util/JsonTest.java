/*
 * Calls Json's private ModifyArrayOrderByBirthDate through reflection on five friends built from
 * name and date pairs, and checks the order of names in the returned list.
 */
package com.jallalia.ftalk.util;

import static org.junit.Assert.assertEquals;

import com.jallalia.ftalk.AppTestRunner;
import com.jallalia.ftalk.item.Friend;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The friend list's birthday ordering (private, reached by reflection: the data has one birthday today). */
@RunWith(AppTestRunner.class)
public class JsonTest {
	@Test
	@SuppressWarnings("unchecked")
	public void birthdaysTodayFirstUnknownDatesLast() throws Exception {
		Calendar day = Calendar.getInstance();
		// Today is formatted with a year and tomorrow without one, so both date forms reach the
		// ordering; the literal "null" gives a friend with no known date.
		String today = new SimpleDateFormat("MM/dd/yyyy").format(day.getTime());
		day.add(Calendar.DATE, 1);
		String other = new SimpleDateFormat("MM/dd").format(day.getTime());
		List<Friend> friends = new ArrayList<Friend>();
		String[][] input = { { "A", "null" }, { "B", other }, { "C", today }, { "D", today }, { "E", other } };
		for (String[] f : input) {
			Friend friend = new Friend();
			friend.setName(f[0]);
			friend.setDateOfBirth(f[1]);
			friends.add(friend);
		}
		Method order = Json.class.getDeclaredMethod("ModifyArrayOrderByBirthDate", List.class);
		order.setAccessible(true);
		StringBuilder names = new StringBuilder();
		for (Friend friend : (List<Friend>) order.invoke(null, friends)) {
			names.append(friend.getName());
		}
		// Expected DCBEA: today's C and D come first in reversed input order, tomorrow's B and E
		// keep their order, and A with "null" is last.
		assertEquals("DCBEA", names.toString());
	}
}
