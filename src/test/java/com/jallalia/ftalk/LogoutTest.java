package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logout from the friend list's menu while a chat is open: after the confirm dialog the token is
 * expired on Facebook's side, the service stops and the login screen shows.
 */
public class LogoutTest extends AppTestBase {
	@Test
	public void logoutWithOpenChatConfirmsThenEndsSessionAndShowsLogin() throws Exception {
		Activity tabs = signIn();
		Activity friendList = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		// Robolectric keeps no list of running services: the started RootService is declared here.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app, RootService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(service));
		String token = app.getFacebook().getAccessToken();
		TempVar.getFriends().get(0).setAddToConversation(true);

		shadowOf(friendList).clickMenuItem(R.id.menu_logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.signout_application_dialog_text),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> Stubs.data.accountForToken(token) == null);
		assertEquals(RootService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(friendList).getNextStartedActivity().getComponent().getClassName());
	}
}
