package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Sign in: permissions, profile, friends (birthday today first), the XMPP login and the tabs. */
public class SignInTest extends AppTestBase {
	@Test
	public void signInLoadsProfileAndFriendsThenOpensTabs() throws Exception {
		Activity tabs = signIn();
		assertEquals("anna.berg@example.com", ((TextView) login.findViewById(R.id.tv_mail)).getText().toString());
		assertEquals("Ben Carter", TempVar.getFriends().get(0).getName());
		assertEquals(3, TempVar.getFriends().size());
		assertTrue(Stubs.chat.isAvailable("100001"));

		ExpandableListAdapter list = ((ExpandableListView) TabActivity.mTabHost.getCurrentView()
				.findViewById(R.id.exp_list)).getExpandableListAdapter();
		assertEquals(3, list.getChildrenCount(1));
		assertTrue(!tabs.isFinishing());
	}

	@Test
	public void declinedPermissionShowsToastAndCloses() throws Exception {
		Stubs.data.setLoginAccount("100003");
		launch().findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permissions are decline"));
	}
}
