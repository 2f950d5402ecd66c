package com.jallalia.ftalk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.facebook.android.SASLXFacebookPlatformMechanism;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.tabs.ChatActivity;
import com.jallalia.ftalk.tabs.FriendListActivity;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;

import fbstub.Stubs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the replacements (once per JVM), points the app at them, and gives the tests a way to wait
 * for the app's background threads while the main looper runs. The app's own static state lives
 * as long as the sandbox, so each test leaves it as a new process would find it.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	protected FTalkApplication app;
	protected LoginActivity login;
	private final List<XMPPConnection> friends = new ArrayList<XMPPConnection>();
	/** The RootService that signIn() started. */
	protected ServiceController<RootService> service;

	@Before
	public void startStubs() throws Exception {
		app = (FTalkApplication) RuntimeEnvironment.getApplication();
		Stubs.start(app);
	}

	@After
	public void resetAppState() throws Exception {
		if (service != null) {
			service.destroy(); // with its reconnect thread
		}
		if (RootService.getConnect() != null) {
			RootService.getConnect().disconnect();
		}
		for (XMPPConnection friend : friends) {
			friend.disconnect();
		}
		TempVar.getFriends().clear();
		TabActivity.mTabHost = null;
		Field friendListAdapter = FriendListActivity.class.getDeclaredField("expandableAdapter");
		friendListAdapter.setAccessible(true);
		friendListAdapter.set(null, null);
		ChatActivity.adapterForChat = null;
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

	/**
	 * The chat replacement drops every connection; waits until Smack's reader and writer threads of
	 * the dropped connections have ended, so that a reconnection can't meet them.
	 */
	protected static void dropChat() throws Exception {
		Stubs.chat.dropAll();
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Smack Packet")));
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
		this.service = Robolectric.buildService(RootService.class, service).create().startCommand(0, 1);
		// tryingToConnect falls back to false once RootService has added its chat and roster listeners.
		waitFor(() -> RootService.getConnect() != null && RootService.getConnect().isAuthenticated()
				&& !RootService.tryingToConnect);
		return Robolectric.buildActivity(TabActivity.class, shadowOf((Activity) login).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * The friend's side of a chat: a Smack connection to the chat replacement, logged in with the
	 * friend's token; without presence the friend stays offline to the others.
	 */
	protected XMPPConnection friendSignsIn(String token, boolean presence) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("chat.facebook.com", 5222);
		config.setSendPresence(presence);
		XMPPConnection friend = new XMPPConnection(config);
		SASLAuthentication.registerSASLMechanism(SASLXFacebookPlatformMechanism.NAME,
				SASLXFacebookPlatformMechanism.class);
		SASLAuthentication.supportSASLMechanism(SASLXFacebookPlatformMechanism.NAME, 0);
		friend.connect();
		friends.add(friend);
		friend.login(Stubs.APP_ID, token, "Friend");
		return friend;
	}

	/** Sends a chat message from the friend's connection to the signed-in user (100001). */
	protected static void say(XMPPConnection friend, String text) {
		Message message = new Message("-100001@chat.facebook.com", Message.Type.chat);
		message.setBody(text);
		friend.sendPacket(message);
	}

	/** Taps the friend of that name in the friend list (the current tab) and returns the started intent. */
	protected Intent tapFriend(Activity tabs, String name) {
		ExpandableListView list = (ExpandableListView) TabActivity.mTabHost.getCurrentView().findViewById(R.id.exp_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				if (name.equals(((Friend) adapter.getChild(group, child)).getName())) {
					list.expandGroup(group);
					list.performItemClick(null,
							list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
				}
			}
		}
		return shadowOf(tabs).getNextStartedActivity();
	}
}
