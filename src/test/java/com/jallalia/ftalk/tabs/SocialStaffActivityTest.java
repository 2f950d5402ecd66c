/*
 * Drives the social tab end to end: signs in, opens the tab host's third tab, then presses the
 * share-status, invite and wall buttons of the activity that tab hosts. It checks their visible
 * state against the posts recorded by Stubs.facebook. The post count taken before the failed share
 * is the index base for later posts, so the successful status post is at posts and the wall post
 * at posts + 1, and the steps must run in this order. The About button is checked through the
 * intent it starts.
 */
package com.jallalia.ftalk.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalia.ftalk.AboutActivity;
import com.jallalia.ftalk.AppTestBase;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;

import fbstub.Stubs;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Social tab: share status on me/feed, invite friends, share on the wall, About with the version. */
public class SocialStaffActivityTest extends AppTestBase {
	@Test
	public void sharesStatusInvitesSharesAppAndShowsAbout() throws Exception {
		TabActivity tabs = (TabActivity) signIn();
		// The tab at index 2 is the social screen; getCurrentActivity then returns it through the
		// local activity manager.
		TabActivity.mTabHost.getTabWidget().getChildTabViewAt(2).performClick();
		Activity social = tabs.getLocalActivityManager().getCurrentActivity();
		TextView status = social.findViewById(R.id.social_staff_text);
		View share = social.findViewById(R.id.social_staff_button_share_status);

		// Pressing while the status text is untouched leaves the share button shown and the
		// progress indicator hidden right after the click.
		share.performClick();
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.INVISIBLE, social.findViewById(R.id.social_staff_progress).getVisibility());

		int posts = Stubs.facebook.posts().size();
		// A post that Facebook refuses (the session has expired) is not shown as shared.
		String token = app.getFacebook().getAccessToken();
		// A token the server rejects makes the post fail; the saved token is put back afterwards
		// so the next share can succeed.
		app.getFacebook().setAccessToken("expired");
		status.setText("Hello from the test");
		share.performClick();
		// The button showing again marks the end of the failed attempt; the text is kept and the
		// post count is unchanged.
		waitFor(() -> share.getVisibility() == View.VISIBLE);
		assertEquals("Hello from the test", status.getText().toString());
		assertEquals(posts, Stubs.facebook.posts().size());
		app.getFacebook().setAccessToken(token);

		status.setText("Hello from the test");
		share.performClick();
		// On success the field is reset to the social_staff_share_status_text string and disabled;
		// the new post sits at index posts because the failed attempt added none.
		waitFor(() -> status.getText().toString().equals(social.getString(R.string.social_staff_share_status_text)));
		assertEquals("Hello from the test", Stubs.facebook.posts().get(posts).getString("message"));
		assertTrue(!status.isEnabled());

		Button invite = social.findViewById(R.id.social_invite_friend);
		invite.performClick();
		// The button becomes selected once the invite dialog completes, and its label then reads
		// the social_staff_invite_after text.
		waitFor(invite::isSelected);
		assertEquals(social.getString(R.string.social_staff_invite_after), invite.getText().toString());

		Button wall = social.findViewById(R.id.social_share_on_wall);
		wall.performClick();
		waitFor(wall::isSelected);
		assertEquals(social.getString(R.string.social_staff_share_after), wall.getText().toString());
		assertEquals("https://apps.facebook.com/test_app_android/", Stubs.facebook.posts().get(posts + 1).getString("link"));

		social.findViewById(R.id.social_about_screen).performClick();
		// The About button only starts an intent, which Robolectric records instead of launching,
		// so the screen is built from that intent to read its version text.
		Intent about = shadowOf(social).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("1.0", ((TextView) aboutScreen.findViewById(R.id.version_text)).getText().toString());
	}
}
