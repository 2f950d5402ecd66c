/*
 * Keeps one XMPP chat session with chat.facebook.com running in the background. It logs in through
 * the X-FACEBOOK-PLATFORM SASL mechanism, using the application ID and the Facebook access token.
 * onStartCommand opens the message database for the logged-in user and starts an AsyncTask that
 * builds the connection. After login the service registers itself as the only chat listener, so
 * each chat gets a message listener that stores incoming text, raises a notification and
 * broadcasts to the tab and friend list screens, while roster presence changes update each
 * Friend's status. The connection sits in a static field that callers read through getConnect.
 * When the connection closes on error, reconnectTask retries on its own thread with growing delays
 * for as long as connect throws.
 */
package com.jallalia.ftalk.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.SASLXFacebookPlatformMechanism;
import com.jallalia.ftalk.CommonActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.adapter.DataBaseAdapter;
import com.jallalia.ftalk.item.ChatMessage;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.log.Logger;
import com.jallalia.ftalk.tabs.ChatActivity;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.xmlpull.v1.XmlPullParser;

public class RootService extends Service implements ChatManagerListener {
	/**
	 * Every chat notification is posted under this id, so each new one replaces the one before it.
	 */
	private static final int APP_ID = 1564875;
	/**
	 * Action on the notification intent that opens ChatActivity when exactly one friend has unread
	 * messages.
	 */
	public static final String NOTIFY_INTENT_CHAT_MESSAGE = "chat_message";
	/**
	 * Action on the notification intent that opens TabActivity in every other case.
	 */
	public static final String NOTIFY_INTENT_SHOW_TAB = "showTab";
	public static final String NOTIFY_INTENT_USER_ID = "userId";
	/**
	 * Extra keys of the REFRESH_FRIEND_LIST broadcast that presenceChanged sends.
	 */
	public static final String BUNDLE_USER_ID = "BUNDLE_USER_ID";
	public static final String BUNDLE_PRESENCE_STATUS = "BUNDLE_PRESENCE_STATUS";

	/**
	 * Broadcast actions sent after each accepted incoming message, one for the friend list and one
	 * for the tabs.
	 */
	public static final String INTENT_FILTER_FRIEND = "intent_filter_friend";
	public static final String INTENT_FILTER_TAB = "intent_filter_tab";

	/**
	 * Extra key that carries the sender's id in the INTENT_FILTER_FRIEND broadcast.
	 */
	public static final String CHAT_MESSAGE_USER_ID = "chat_message_user_id";
	public static final String CHAT_MESSAGE_TEXT = "chat_message_text";
	private static final Logger log = Logger.getLogger(RootService.class);
	/**
	 * Shared by every caller in the process; createConnectEndConnectToXMPP replaces it on each
	 * start.
	 */
	private static XMPPConnection connect = null;
	private DataBaseAdapter adapterForDataBase;
	private SharedPreferences prefs;
	private NotificationManager mNotificationManager;
	/**
	 * True only while createConnectEndConnectToXMPP runs; its finally block resets it on every
	 * outcome.
	 */
	public static boolean tryingToConnect = false;
	/**
	 * Stays null until login succeeds and the available presence has been sent; onDestroy uses
	 * null to mean no presence was announced.
	 */
	private Presence presence;

	public static XMPPConnection getConnect() {
		return connect;
	}

	/**
	 * Also reports true while an attempt is still in progress, before the socket is up.
	 */
	public static boolean isConnected() {
		return (connect != null && connect.isConnected()) || tryingToConnect;
	}

	@Override
	public void onCreate() {
		// reconnectTask connects over the network, so its handler runs on a looper thread of its own.
		HandlerThread reconnectThread = new HandlerThread("fTalk reconnect");
		reconnectThread.start();
		reconnectHandler = new Handler(reconnectThread.getLooper());
		// Registers the packet parsers before any connection exists to parse with them.
		initProvidersManager();
		super.onCreate();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips all setup, so prefs, the notification manager and the database stay
		// as they were and no connection is started.
		try {
			if (intent != null) {
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				// Each start closes the adapter from the previous start before opening one for the
				// current user's id.
				if (adapterForDataBase != null)
					adapterForDataBase.close();
				adapterForDataBase = new DataBaseAdapter(this);
				adapterForDataBase.open(((FTalkApplication) getApplication())
						.getLogInuserInfo().getId());
				adapterForDataBase.deleteAllUnSavedMessages();

				// Runs the blocking connect and login off the main thread.
				new Async().execute(new Object());
			}
		} catch (UserNotDefinedException e) {
			Log.w("fTalk", "UserNotDefinedException thrown in RootService");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Counts failed reconnect attempts since the last success; only a successful reconnect resets
	 * it to 0.
	 */
	public static long reconnectCounter = 0;
	/**
	 * Created in onCreate on the reconnect HandlerThread; reconnectTask always runs on this
	 * handler.
	 */
	private Handler reconnectHandler;
	
	// Grows linearly by one second per failed attempt, capped at one minute after 20 attempts
	private long getReconnectTime(long reconnectCounter){
		long reconnectTime=1000;
		if(reconnectCounter==0)
			reconnectTime=1000;
		else
			if(reconnectCounter>20)
				reconnectTime=60000;
			else
				reconnectTime = reconnectTime+reconnectTime*reconnectCounter;
		return reconnectTime;

	}

	/**
	 * Retries one connect and reschedules itself after each failure. When the connection is null
	 * or already connected, it ends the chain without posting itself again.
	 */
	private Runnable reconnectTask = new Runnable() {
		public void run() {
			log.debug("fTalk reconnection counter > " + reconnectCounter);
			if (getConnect() != null) {
				try {
					if (getConnect().isConnected() == false) {
						// Reopens the same connection object, which logs in again with the
						// credentials of its last login.
						getConnect().connect();

						// Drops any queued copy of this task, so this success ends the chain.
						reconnectHandler.removeCallbacks(reconnectTask);

						// Closes the disconnected dialog held by CommonActivity and clears the
						// flag that records it as shown.
						if(CommonActivity.alert!=null&&CommonActivity.alert.isShowing()){
							CommonActivity.alert.dismiss();
							CommonActivity.disconnectedDialogShown=false;
						}

						reconnectCounter = 0;
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					// After the first failure the counter is 1, so the next try comes 2000 ms
					// later.
					reconnectCounter = reconnectCounter + 1;
					reconnectHandler.postDelayed(reconnectTask,
							getReconnectTime(reconnectCounter));
				} catch (Exception e) {
					reconnectCounter = reconnectCounter + 1;
					reconnectHandler.postDelayed(reconnectTask,
							getReconnectTime(reconnectCounter));
				}
			}
		}
	};

	/**
	 * Called from the chat message listener for each accepted incoming message. It bumps the
	 * unread counts, flags the friend for the conversation list and the notification summary, and
	 * stores the message. It posts a notification only when notifications are enabled and the app
	 * is not in the foreground.
	 */
	public void sendChatNotification(ChatMessage chatMessage) {

		((FTalkApplication) getApplication()).addNotReadMessages();
		chatMessage.getFriendInChat().addNonReadMessageOfUser();
		chatMessage.getFriendInChat().setAddToConversation(true);
		chatMessage.getFriendInChat().setShownInNotificationMessages(true);

		// Both branches store the message. The SAVE_KEY preference only sets the saved flag,
		// which deleteAllUnSavedMessages acts on at the next start.
		if (this.prefs.getBoolean(PreferenceConstants.SAVE_KEY, true)) {
			chatMessage.setSave(true);
			adapterForDataBase.addMessageToDatabase(chatMessage);
		} else {
			chatMessage.setSave(false);
			adapterForDataBase.addMessageToDatabase(chatMessage);
		}

		// When MESSAGE_NOTIFICATION_KEY has never been set, notifications are on.
		if (this.prefs.getBoolean(PreferenceConstants.MESSAGE_NOTIFICATION_KEY, true)
				&& !isAppOnTop()) {

			// After this block the field always carries the current sender's id; an existing
			// Friend with the same id is kept as it is.
			if (lastFriendShowNotification == null) {
				lastFriendShowNotification = chatMessage.getFriendInChat();
			} else if (!lastFriendShowNotification.getId().equals(chatMessage.getFriendInChat().getId())) {
				lastFriendShowNotification = chatMessage.getFriendInChat();
			}

			// Cancels the previous chat notification before posting its replacement.
			mNotificationManager.cancel(APP_ID);

			int icon = R.drawable.ftalk_notification_icon;
			CharSequence tickerText = lastFriendShowNotification.getName() + ":" + "\n" + chatMessage.getText();
			long when = System.currentTimeMillis();

			((FTalkApplication) getApplication()).setCurrentFriend(chatMessage.getFriendInChat());

			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent notificationIntent;

			CharSequence contentTextForManyUser = "";
			CharSequence contentTextForOneUser = "";

			// Builds the summary from at most three flagged friends. With A, B and C flagged the
			// text is the prefix plus "A, B...": the loop breaks at the third friend before
			// incrementing, so the count stays 2. With only A flagged the count is 1.
			List<Friend> friends = TempVar.getFriends();

			int borderForPreFriend = 0;

			for (Friend fr : friends) {

				if (fr.isShownInNotificationMessages()) {

					if (borderForPreFriend == 0) {
						contentTextForManyUser = getString(R.string.notifications_new_message_from_more_than_one_user) + " " + fr.getFirstName();
					}
					if (borderForPreFriend == 1) {
						contentTextForManyUser = contentTextForManyUser + ", " + fr.getFirstName();
					}
					if (borderForPreFriend == 2) {
						contentTextForManyUser = contentTextForManyUser + "...";
						break;
					}

					borderForPreFriend++;
				}

			}
			// Exactly one flagged friend gives a title with that friend's name, the message as
			// text, and ChatActivity as the target. Zero or several flagged friends give the
			// generic title, the summary text (empty when none are flagged), and TabActivity.
			if (borderForPreFriend == 1) {
				contentTextForOneUser = lastFriendShowNotification.getName();
				CharSequence contentTitle = contentTextForOneUser;
				CharSequence contentText = chatMessage.getText();
				notificationIntent = new Intent(getApplicationContext(), ChatActivity.class);
				notificationIntent.setAction(RootService.NOTIFY_INTENT_CHAT_MESSAGE);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

				notification.contentIntent = contentIntent;
				notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
				mNotificationManager.notify(APP_ID, notification);
			}
			else {
				CharSequence contentTitle = getString(R.string.notifications_title);
				notificationIntent = new Intent(getApplicationContext(), TabActivity.class);
				notificationIntent.setAction(RootService.NOTIFY_INTENT_SHOW_TAB);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

				notification.contentIntent = contentIntent;
				notification.setLatestEventInfo(this, contentTitle, contentTextForManyUser, contentIntent);
				mNotificationManager.notify(APP_ID, notification);
			}
			((FTalkApplication) getApplication()).setNotificationSend(true);

		}

	}

	/**
	 * Returns true only when some running process has this package's name and foreground
	 * importance.
	 */
	private boolean isAppOnTop() {
		boolean isActivityFound = false;
		String packageName = "com.jallalia.ftalk";
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
					procInfos.get(i).processName.equals(packageName)) {
				isActivityFound = true;
				break;
			}
		}

		return isActivityFound;
	}

	/**
	 * Uses its own id, R.string.disconnected, so reconnectionSuccessful can cancel it without
	 * touching the chat notification. Nothing is posted while the app is in the foreground.
	 */
	private void sendDisconnectedNotification() {
		if (!isAppOnTop()) {
			mNotificationManager.cancel(R.string.disconnected);

			int icon = android.R.drawable.stat_sys_warning;
			CharSequence tickerText = getText(R.string.connection_to_facebook_closed_notification);
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Context context = getApplicationContext();
			CharSequence contentTitle = "fTalk";
			CharSequence contentText = getText(R.string.connection_to_facebook_closed_notification);
			Intent notificationIntent = new Intent(this, TabActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			notification.contentIntent = contentIntent;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			mNotificationManager.notify(R.string.disconnected, notification);
		}
	}

	public void chatCreated(Chat chat, boolean createdLocally) {
		String idFrom = chat.getParticipant().trim();
		if (idFrom.contains("@")) {
			idFrom = idFrom.split("@")[0];
		}
		if (idFrom.startsWith("-"))
			idFrom = idFrom.replaceFirst("-", "");

		log.debug("FRIEND FROM " + idFrom);

		chat.addMessageListener(new MessageListener() {
			public void processMessage(Chat chat, Message message) {
				// Messages with no body, or whose body is the literal text "null", are ignored.
				if (message.getBody() != null && !message.getBody().equals("null")) {
					String idFrom = chat.getParticipant().trim();
					// Messages whose participant is the server itself are skipped.
					if (!idFrom.equals("chat.facebook.com")) {
						if (idFrom.contains("@")) {
							idFrom = idFrom.split("@")[0];
						}
						if (idFrom.startsWith("-"))
							idFrom = idFrom.replaceFirst("-", "");

						ChatMessage cM = new ChatMessage();

						Friend friendFrom = TempVar.getFriendToID(idFrom);
						// A sender missing from the friend list has no Friend to take the message.
						if (friendFrom == null)
							return;

						cM.setFriendInChat(friendFrom);
						cM.setSentByUserLogIn(false);
						cM.setText(message.getBody());
						// sendChatNotification stores the message before either broadcast goes
						// out.
						sendChatNotification(cM);
						sendBroadCastToTabActivity();
						sendBroadCastToFriendListActivity(cM);

					}
				}
			}
		});

		// Links the chat to the friend when the id is known; chats with unknown participants are
		// not kept anywhere.
		Friend fr = TempVar.getFriendToID(idFrom);
		if (fr != null)
			fr.setChat(chat);

	}

	private void sendBroadCastToTabActivity() {
		Intent intent = new Intent();
		intent.setAction(INTENT_FILTER_TAB);
		sendBroadcast(intent);
	}

	private void sendBroadCastToFriendListActivity(ChatMessage cM) {
		Intent intent = new Intent();
		intent.setAction(INTENT_FILTER_FRIEND);
		Bundle bundleToSend = new Bundle();
		bundleToSend.putString(CHAT_MESSAGE_USER_ID, cM.getFriendInChat().getId());
		intent.putExtras(bundleToSend);
		sendBroadcast(intent);
	}

	/**
	 * If login had announced a presence, swaps it for an unavailable presence in xa mode and sends
	 * that while still connected. Quitting the looper discards any pending reconnectTask.
	 */
	@Override
	public void onDestroy() {
		if (presence != null){
			presence = new Presence(Presence.Type.unavailable);
			presence.setStatus("unavailable");
			presence.setMode(Presence.Mode.xa);			
		}
		if (connect != null && connect.isConnected() && presence!=null) 
			connect.sendPacket(presence);
		// Pending reconnects end with the service.
		reconnectHandler.getLooper().quit();
		if (mNotificationManager != null)
			mNotificationManager.cancelAll();
		if (adapterForDataBase != null)
			adapterForDataBase.close();

		super.onDestroy();
	}

	/**
	 * Runs on the AsyncTask thread. It builds a new connection every call and replaces the static
	 * one, disconnecting it first if one exists.
	 */
	public void createConnectEndConnectToXMPP() {
		
		// Makes isConnected report true for the whole attempt.
		tryingToConnect = true;

		ConnectionConfiguration config = new ConnectionConfiguration(
				"chat.facebook.com", 5222);
		config.setSASLAuthenticationEnabled(true);
		// Disconnects the previous connection before the static field is replaced.
		if (connect != null)
			connect.disconnect();
		connect = new XMPPConnection(config);
		try {
			SASLAuthentication.registerSASLMechanism("X-FACEBOOK-PLATFORM",
					SASLXFacebookPlatformMechanism.class);
			// Index 0 puts this mechanism first in Smack's preference list.
			SASLAuthentication.supportSASLMechanism("X-FACEBOOK-PLATFORM", 0);

			// A freshly built connection is not yet connected, so this branch runs on every call.
			if (!connect.isConnected()) {
				connect.connect();

				Facebook facebook = ((FTalkApplication) getApplication())
						.getFacebook();

				// The application ID is the username, the access token is the password, and
				// "Application" is the resource.
				connect.login(((FTalkApplication) getApplication()).getApplicationID(),
						facebook.getAccessToken(), "Application");

				connect.addPacketListener(new PacketListener() {

					@Override
					public void processPacket(Packet arg0) {

					}
				}, new PacketFilter() {

					@Override
					public boolean accept(Packet arg0) {
						return true;
					}
				});
				// Removes every existing chat listener, so this service becomes the only one.
				Collection<ChatManagerListener> chatListeners = connect
						.getChatManager().getChatListeners();
				for (ChatManagerListener cml : chatListeners) {
					connect.getChatManager().removeChatListener(cml);
				}
				
				// Kept in the field so onDestroy knows a presence was announced.
				presence = new Presence(Presence.Type.available);
				connect.sendPacket(presence);				

				connect.getChatManager().addChatListener(this);

				log.debug("connect > " + connect);
				// The roster and connection listeners are added only after a successful login.
				connect.getRoster().addRosterListener(new FTalkRosterListener());
				connect.addConnectionListener(new FTalkConnectionListener());

			}

			log.debug("XMPPClient Logged in as " + connect.getUser());
		} catch (XMPPException ex) {
			ex.printStackTrace();
			Log.w("fTalk", "RootService" + "\tException in start of RootService."
					+ ex.getMessage());
			log.debug("Connection closed");
			Intent intent = new Intent(CommonActivity.XMPP_CONNECTION_BROADCAST);
			sendBroadcast(intent);

		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.w("fTalk", "RootService" + "\tException in start of RootService."
					+ ex.getMessage());
			log.debug("Connection closed");
			Intent intent = new Intent(CommonActivity.XMPP_CONNECTION_BROADCAST);
			sendBroadcast(intent);
		} finally {
			tryingToConnect = false;
		}
	}

	/**
	 * Runs createConnectEndConnectToXMPP on the AsyncTask thread; its result is always null.
	 */
	private class Async extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			createConnectEndConnectToXMPP();

			return null;
		}
	}


	/**
	 * Registers parsers for vCard IQs, pubsub event extensions, data forms and user-search IQs.
	 * The event provider only logs the element name and returns null.
	 */
	public static void initProvidersManager() {
		ProviderManager.getInstance().addIQProvider("vCard", "vcard-temp",
				new VCardProvider());
		ProviderManager.getInstance().addExtensionProvider("event",
				"http://jabber.org/protocol/pubsub#event",
				new PacketExtensionProvider() {

					@Override
					public PacketExtension parseExtension(XmlPullParser arg0)
							throws Exception {


						log.debug("XXXX" + arg0.getName());
						return null;
					}
				});

		ProviderManager.getInstance().addExtensionProvider("x", "jabber:x:data",
				new DataFormProvider());

		ProviderManager.getInstance().addIQProvider("query", "jabber:iq:search",
				new UserSearch.Provider());
		
	}

	/**
	 * Only presenceChanged acts; the three roster entry callbacks are empty.
	 */
	private class FTalkRosterListener implements RosterListener {

		@Override
		public void entriesAdded(Collection<String> arg0) {
			
		}

		@Override
		public void entriesDeleted(Collection<String> arg0) {
			
		}

		@Override
		public void entriesUpdated(Collection<String> arg0) {
			
		}


		@Override
		public void presenceChanged(Presence arg0) {
			
			String from = arg0.getFrom();
			int ind = from.indexOf('@');
			String id = from.substring(0, ind).replaceFirst("-", "");

			  Friend f = TempVar.getFriendToID(id);

			  if (f!=null){
				// Every presence type other than unavailable maps to the active status.
				String status = HandlerConstants.ONLINE_STATUS_ACTIVE;
				if (arg0.getType().equals(Presence.Type.unavailable))
					status = HandlerConstants.ONLINE_STATUS_OFFLINE;

				f.setUserStatus(status);
					
				Intent intent = new Intent(CommonActivity.REFRESH_FRIEND_LIST);

				intent.putExtra(BUNDLE_USER_ID, id);
				intent.putExtra(BUNDLE_PRESENCE_STATUS, status);
				sendBroadcast(intent);
			  }		
		}
	}

	/**
	 * The friend named in the ticker of the latest chat notification.
	 */
	private Friend lastFriendShowNotification = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Requires connect to be set. Each call creates a new Chat, and a send failure is only
	 * printed.
	 */
	public void sendMessage(String to, String text){
		ChatManager chatmanager = connect.getChatManager();
        Chat chat = chatmanager.createChat(to, new MessageListenerImpl());
        try {
			chat.sendMessage(text);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public XMPPConnection getXMPPConnect(){
		return connect;
	}


	private class FTalkConnectionListener implements ConnectionListener{

		@Override
		public void connectionClosed() {
			log.debug("Connection closed");
		}

		/**
		 * Broadcasts the loss, raises the disconnected notification, and restarts the retry chain
		 * after one second. removeCallbacks leaves only one chain queued, and reconnectCounter
		 * keeps its value from before.
		 */
		@Override
		public void connectionClosedOnError(Exception e) {
	        Log.e("fTalk", "Connection closed on ERROR: "+e.getMessage());
	       
			Intent intent = new Intent(CommonActivity.XMPP_CONNECTION_BROADCAST);
			sendBroadcast(intent);
			sendDisconnectedNotification();
			
			reconnectHandler.removeCallbacks(reconnectTask);
			reconnectHandler.postDelayed(reconnectTask, 1000);
		}

		@Override
		public void reconnectingIn(int arg0) {
			log.debug("ReconnectingIn: "+arg0);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			
			log.debug("Reconnection failed: "+e.getMessage());
		}

		@Override
		public void reconnectionSuccessful() {
			log.debug("Reconnection successfull: ");
			// Clears the disconnected notification by the id it was posted under.
			mNotificationManager.cancel(R.string.disconnected);
		
	}
}
}
