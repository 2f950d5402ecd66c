/*
 * Checks the login screen and what follows it. signIn from the base class runs the whole login,
 * and the test then reads the signed-in mail, the friend order and count, and the chat
 * availability. It also reads the friend list's groups, then polls the two pictures until their
 * centre pixel has the expected colour. A second test calls setAva directly at extra-high density.
 * A third uses an account whose permission request comes back declined.
 */
package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in: permissions, profile, friends (birthday today first), the XMPP login and the tabs, with the
 * pictures from Facebook's picture service (each account's own colour).
 */
public class SignInTest extends AppTestBase {
	@Test
	public void signInLoadsProfileAndFriendsThenOpensTabs() throws Exception {
		Activity tabs = signIn();
		assertEquals("anna.berg@example.com", ((TextView) login.findViewById(R.id.tv_mail)).getText().toString());
		assertEquals("Ben Carter", TempVar.getFriends().get(0).getName());
		assertEquals(3, TempVar.getFriends().size());
		assertTrue(Stubs.chat.isAvailable("100001"));

		ExpandableListView list = (ExpandableListView) TabActivity.mTabHost.getCurrentView().findViewById(R.id.exp_list);
		// Group 1 holds all three friends, since none of them has signed in to chat.
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
		assertTrue(!tabs.isFinishing());

		list.expandGroup(1);
		// Expanding the group only posts the layout; idling the main looper lays out the rows so
		// getChildAt can find Ben's view.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt takes an index among the rows on screen, so the first visible position is
		// subtracted from the flat position.
		View ben = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0))
				- list.getFirstVisiblePosition());
		ImageView benPicture = (ImageView) ben.findViewById(R.id.user_image);
		// Pictures load in the background, so the test polls until the pixel has the expected
		// value instead of reading it once.
		waitFor(() -> colour(benPicture) == 0xFF2E8B57);
		waitFor(() -> colour((ImageView) login.findViewById(R.id.iv_ava)) == 0xFF3B5998);
	}

	/** A density without a case of its own (extra high) gets the large picture too. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void avatarShowsOnOtherDensities() throws Exception {
		launch().setAva("anna.berg", "female");
		waitFor(() -> colour((ImageView) login.findViewById(R.id.iv_ava)) == 0xFF3B5998);
	}

	/** The colour at the picture's centre (0 without a bitmap). */
	private static int colour(ImageView view) {
		Drawable picture = view.getDrawable();
		// Anything but a BitmapDrawable reads as 0, which never equals an expected colour, so
		// waitFor keeps polling until the bitmap is set.
		return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getPixel(25, 25) : 0;
	}

	@Test
	public void declinedPermissionShowsToastAndCloses() throws Exception {
		// Makes "100003" the account that logs in; the toast asserted below shows that its
		// permission request comes back declined.
		Stubs.data.setLoginAccount("100003");
		launch().findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permissions are decline"));
	}
}
