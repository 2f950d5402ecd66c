package com.jallalia.ftalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the replacements (once per JVM), points the app at them, and gives the tests a way to wait
 * for the app's background threads while the main looper runs. The app's own static state lives
 * as long as the sandbox, so each test leaves it as a new process would find it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	protected FTalkApplication app;
	protected LoginActivity login;

	@Before
	public void startStubs() throws Exception {
		app = (FTalkApplication) RuntimeEnvironment.getApplication();
		Stubs.start(app);
	}

	@After
	public void resetAppState() {
		if (RootService.getConnect() != null) {
			RootService.getConnect().disconnect();
		}
		TempVar.getFriends().clear();
		CommonActivity.disconnectedDialogShown = false;
		RootService.reconnectCounter = 0;
		Stubs.data.setLoginAccount("100001");
	}

	/** Runs the main looper until the condition holds, failing after 15 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 15_000_000_000L;
		while (!condition.call()) {
			assertTrue("timed out", System.nanoTime() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches LoginActivity and waits for the customer server's answer. */
	protected LoginActivity launch() throws Exception {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> !app.getApplicationID().equals(""));
		return login;
	}

	/** Signs in with the login button (launching first if needed), up to the started TabActivity. */
	protected Activity signIn() throws Exception {
		if (login == null) {
			launch();
		}
		login.findViewById(R.id.loginButton).performClick();
		waitFor(login::isFinishing);
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(RootService.class, service).create().startCommand(0, 1);
		waitFor(() -> RootService.getConnect() != null && RootService.getConnect().isAuthenticated());
		return Robolectric.buildActivity(TabActivity.class, shadowOf((Activity) login).getNextStartedActivity())
				.setup().get();
	}
}
