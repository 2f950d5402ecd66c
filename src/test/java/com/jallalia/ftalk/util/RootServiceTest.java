/*
 * Runs the background chat service against the chat and Facebook servers in Stubs, with friends
 * signing in on separate XMPP connections that message user 100001 or change presence. Messages
 * are observed through INTENT_FILTER_TAB broadcasts, the notification manager shadow and the
 * per-user chat database. Presence is observed through REFRESH_FRIEND_LIST broadcasts.
 * Reconnection is followed through the service's private task and handler, read by reflection and
 * advanced on its looper's clock. Each test sets the shared notifications field after signIn, and
 * the notification checks depend on toBackground having run.
 */
package com.jallalia.ftalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jallalia.ftalk.AppTestBase;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.adapter.DataBaseAdapter;
import com.jallalia.ftalk.tabs.ChatActivity;

import fbstub.Stubs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The service: incoming messages stored and notified, presence broadcast, reconnection with its
 * back-off (and its delays, a private rule reached by reflection), unavailable presence on destroy.
 * Two methods for the job, because the connection drop (server
 * stopped and restarted) would otherwise run in the middle of the message and lifecycle checks.
 */
public class RootServiceTest extends AppTestBase {
	private NotificationManager notifications;

	@Test
	public void reconnectDelayGrowsBySecondThenCapsAtMinute() throws Exception {
		Method delay = RootService.class.getDeclaredMethod("getReconnectTime", long.class);
		delay.setAccessible(true);
		RootService service = new RootService();
		// Each pair is a counter and the expected delay in ms: counter n gives (n + 1) * 1000 up
		// to counter 20, which gives 21000; from counter 21 on, the delay stays at 60000.
		long[][] cases = { { 0, 1000 }, { 1, 2000 }, { 3, 4000 }, { 20, 21000 }, { 21, 60000 }, { 100, 60000 } };
		for (long[] c : cases) {
			assertEquals("counter " + c[0], c[1], (long) (Long) delay.invoke(service, c[0]));
		}
	}

	@Test
	public void storesAndNotifiesMessagesThenGoesUnavailableOnDestroy() throws Exception {
		signIn();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		XMPPConnection ben = friendSignsIn("token-ben", true), chloe = friendSignsIn("token-chloe", true);

		// A sender missing from the friend list (as one added since it was loaded) is skipped.
		XMPPConnection david = friendSignsIn("token-david", false);
		// Removing 100004 from TempVar's friend list makes David an unknown sender, whose message
		// must not be counted below.
		TempVar.getFriends().remove(TempVar.getFriendToID("100004"));
		say(david, "Hello");
		// A roster get on David's own connection is answered only after the server has handled
		// what David sent before it.
		RosterPacket rosterGet = new RosterPacket();
		PacketCollector answer = david.createPacketCollector(new PacketIDFilter(rosterGet.getPacketID()));
		david.sendPacket(rosterGet);
		answer.nextResult(5000); // the chat server has passed the message on before Ben's below

		// Ben's message is announced as the first, which shows David's was skipped; while the app
		// is in the foreground it raises the unread count to 1 and posts no notification.
		send(ben, "Hi", 1);
		assertEquals(1, app.getNotReadMessages());
		assertEquals(0, shadowOf(notifications).size());

		toBackground();
		// Once the app is in the background, the second message posts a notification whose content
		// intent opens ChatActivity.
		send(ben, "Still there?", 2);
		assertEquals(ChatActivity.class.getName(), opens(shadowOf(notifications).getAllNotifications().get(0)));

		// With save_key switched off, Chloe's message still leaves a single notification, and that
		// notification opens TabActivity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("save_key", false).commit();
		send(chloe, "Yo", 3);
		assertEquals(1, shadowOf(notifications).size());
		assertEquals(TabActivity.class.getName(), opens(shadowOf(notifications).getAllNotifications().get(0)));

		assertTrue(ben.getRoster().getPresence("-100001@chat.facebook.com").isAvailable());
		// destroy sends unavailable presence, which Ben's roster and the chat server both see; the
		// service's connection is then closed so a fresh service can start.
		service.destroy();
		waitFor(() -> ben.getRoster().getPresence("-100001@chat.facebook.com").getType() == Presence.Type.unavailable);
		assertFalse(Stubs.chat.isAvailable("100001"));
		RootService.getConnect().disconnect();

		// The database for user 100001 holds Ben's two messages and Chloe's one; after a new
		// service is created and started, Ben's remain and Chloe's, sent with save_key off, is
		// gone.
		DataBaseAdapter db = new DataBaseAdapter(app);
		db.open("100001");
		assertEquals(1, db.getAllChatMessagesOfUser("100003").getCount());
		Robolectric.buildService(RootService.class, new Intent(app, RootService.class)).create().startCommand(0, 1);
		assertEquals(2, db.getAllChatMessagesOfUser("100002").getCount());
		assertEquals(0, db.getAllChatMessagesOfUser("100003").getCount());
		db.close();
		waitFor(() -> RootService.getConnect().isAuthenticated());
		ben.disconnect();
		chloe.disconnect();
	}

	@Test
	public void broadcastsPresenceAndReconnectsWithBackOff() throws Exception {
		signIn();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		toBackground();

		// Ben signing in and then out should yield two broadcasts for 100002, active then offline,
		// in the form built by presenceBroadcasts.
		friendSignsIn("token-ben", true).disconnect();
		waitFor(() -> presenceBroadcasts().contains("100002 active,100002 offline,"));

		// After the drop the service shows the disconnected notification and posts its reconnect
		// task; the server is then stopped so the first attempt fails.
		dropChat();
		waitFor(() -> shadowOf(notifications).getNotification(R.string.disconnected) != null && reconnectPosted());
		Stubs.chat.stop();
		// The reconnect task runs on the service's own looper thread.
		Looper reconnect = reconnectHandler().getLooper();
		// The first attempt runs at 1000 ms (counter 0) against the stopped server, which leaves
		// the counter at 1, whose delay is 2000 ms.
		shadowOf(reconnect).idleFor(Duration.ofMillis(1000));
		Stubs.chat.start(5222);
		assertEquals(1, RootService.reconnectCounter);

		// At 1900 ms of that 2000 ms wait the second attempt has not run; the next 100 ms fires
		// it, it reaches the restarted server, resets the counter to 0 and clears the
		// notification.
		shadowOf(reconnect).idleFor(Duration.ofMillis(1900));
		assertFalse(RootService.getConnect().isConnected());
		shadowOf(reconnect).idleFor(Duration.ofMillis(100));
		assertTrue(RootService.getConnect().isAuthenticated());
		assertEquals(0, RootService.reconnectCounter);
		assertNull(shadowOf(notifications).getNotification(R.string.disconnected));
	}

	/** True once the service's connection listener has posted its reconnect task. */
	private boolean reconnectPosted() throws ReflectiveOperationException {
		Field task = RootService.class.getDeclaredField("reconnectTask");
		task.setAccessible(true);
		// Looks in the handler's queue for the very Runnable stored in the service, so other
		// queued tasks do not count.
		return reconnectHandler().hasCallbacks((Runnable) task.get(service.get()));
	}

	private Handler reconnectHandler() throws ReflectiveOperationException {
		Field handler = RootService.class.getDeclaredField("reconnectHandler");
		handler.setAccessible(true);
		return (Handler) handler.get(service.get());
	}

	/** The app's process keeps running for the service while none of its screens is on top. */
	private void toBackground() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.jallalia.ftalk";
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** Sends text to the app user and waits until the service has announced it as the n-th message. */
	private void send(XMPPConnection from, String text, int n) throws Exception {
		from.getChatManager().createChat("-100001@chat.facebook.com", null).sendMessage(text);
		// Counts every INTENT_FILTER_TAB broadcast since the test began, so n is cumulative across
		// calls and skipped messages never add to it.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> RootService.INTENT_FILTER_TAB.equals(intent.getAction())).count() == n);
	}

	private static String opens(Notification notification) {
		// Reads the activity class that a notification's PendingIntent would open from the intent
		// Robolectric saved in it.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private String presenceBroadcasts() {
		// Joins each REFRESH_FRIEND_LIST broadcast as "id status," in send order, so a test can
		// match a sequence with contains.
		StringBuilder b = new StringBuilder();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("REFRESH_FRIEND_LIST".equals(intent.getAction())) {
				b.append(intent.getStringExtra(RootService.BUNDLE_USER_ID)).append(' ')
						.append(intent.getStringExtra(RootService.BUNDLE_PRESENCE_STATUS)).append(',');
			}
		}
		return b.toString();
	}
}
