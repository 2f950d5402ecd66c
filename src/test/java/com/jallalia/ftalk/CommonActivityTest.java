package com.jallalia.ftalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Looper;

import com.jallalia.ftalk.util.RootService;

import fbstub.Stubs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The connection-lost dialog that a screen shows when it resumes while the chat is not connected:
 * Try again while the chat server is still down shows it again, once the server is up logs back in;
 * Cancel closes the screen that shows it, and every other screen on its next resume.
 */
public class CommonActivityTest extends AppTestBase {
	@Test
	public void connectionLostDialogTriesAgainOrClosesTheApp() throws Exception {
		Activity tabs = signIn();
		dropChat();
		waitFor(() -> !RootService.isConnected());
		AlertDialog dialog = pauseAndResume(tabs);
		assertEquals(app.getString(R.string.connection_to_facebook_closed),
				shadowOf(dialog).getMessage().toString());
		Stubs.chat.stop();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		Stubs.chat.start(5222);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !CommonActivity.disconnectedDialogShown && Stubs.chat.isAvailable("100001"));

		RootService.getConnect().disconnect();
		pauseAndResume(tabs).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity().isFinishing());
		pauseAndResume(tabs);
		assertTrue(tabs.isFinishing());
	}

	/** The user leaves the screen and comes back to it. */
	private static AlertDialog pauseAndResume(Activity activity) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
