/*
 * Keeps process-wide state for the app as its Application object. onCreate starts ACRA crash
 * reporting, loads the default SharedPreferences and publishes the object through the static
 * instance. The Facebook client and ImageManager are built on first request and then reused. The
 * rest is shared chat state that other code reads and writes: flags, counters, the friend being
 * viewed, the friends being chatted with, and a copy of the last server response.
 */
package com.jallalia.ftalk.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.Facebook;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.item.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The logcat arguments use standard logcat syntax: the last 500 lines in long format, with fTalk
 * and Facebook at debug level, ActivityManager at info level and every other tag at error level
 * only.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", logcatArguments = {
		"-t", "500", "-v", "long", "ActivityManager:I", "fTalk:D",
		"Facebook:D", "*:E" })
public class FTalkApplication extends Application {
	private Facebook facebook;
	private ImageManager imageManager;
	private static FTalkApplication instance;
	private Friend currentFriend;
	private boolean changeAdapterView;
	private boolean noFriendFound;
	// Filled only through setUsersAreChatingWith, which skips ids already present; the getter
	// hands out this live list, not a copy.
	private ArrayList<Friend> usersAreChatingWith = new ArrayList<Friend>();
	private int notReadMessages = 0;
	private boolean sendMessageByLogInUser = false;
	private boolean shouldCloseApp = false;
	private boolean isNotificationSend = false;
	private int countNotificationUserStatus = 1;
	private String applicationID = "";
	private HashMap<String, String> responseFromServer;
	private SharedPreferences settings;
	private UserProfile logInuserInfo;

	// Returns null until onCreate has run, because the instance is assigned there and not in the
	// constructor.
	public static FTalkApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Runs first, so the rest of onCreate already has crash reporting active.
		ACRA.init(this);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		instance = this;

		super.onCreate();
	}

	// Runs before onCreate, so getCurrentFriend returns an empty Friend rather than null until a
	// real one is set.
	public FTalkApplication() {
		setCurrentFriend(new Friend());
		setChangeAdapterView(false);
		setNoFriendFound(false);
	}

	// Uses the application context, not an activity, and builds the manager only once.
	public ImageManager getImageManager() {
		if (imageManager == null)
			imageManager = new ImageManager(getApplicationContext());
		return imageManager;
	}

	// The client is built once and cached, so calling setApplicationID after the first call has no
	// effect unless setFacebook replaces the client.
	public Facebook getFacebook() {
		if (facebook == null) {

			// True while applicationID still holds its initial empty literal, that is, when
			// setApplicationID was not called before first use; a placeholder ID is then used.
			if (applicationID == "") {
				Log.d("fTAlk", "APPLICATION ID NOT SET");
				applicationID = "YOUR_FACEBOOK_APP_ID";
			}

			setFacebook(new Facebook(applicationID));
		}

		return facebook;
	}

	public boolean isShouldCloseApp() {
		return shouldCloseApp;
	}

	public void setShouldCloseApp(boolean shouldCloseApp) {
		this.shouldCloseApp = shouldCloseApp;
	}

	public void setFacebook(Facebook facebook) {
		this.facebook = facebook;
	}

	public Friend getCurrentFriend() {
		return currentFriend;
	}

	public void setCurrentFriend(Friend currentFriend) {
		this.currentFriend = currentFriend;
	}

	public void setChangeAdapterView(boolean changeAdapterView) {
		this.changeAdapterView = changeAdapterView;
	}

	public boolean isChangeAdapterView() {
		return changeAdapterView;
	}

	public void setNoFriendFound(boolean noFriendFound) {
		this.noFriendFound = noFriendFound;
	}

	public boolean isNoFriendFound() {
		return noFriendFound;
	}

	public void setLogInuserInfo(UserProfile logInuserInfo) {
		this.logInuserInfo = logInuserInfo;
	}

	// Throws instead of returning null, so every caller has to handle the case where no one is
	// logged in yet.
	public UserProfile getLogInuserInfo() throws UserNotDefinedException {
		if (logInuserInfo == null)
			throw new UserNotDefinedException();
		return logInuserInfo;
	}

	// Despite its name, this adds to the list rather than replacing it; a friend whose id is
	// already listed is ignored.
	public void setUsersAreChatingWith(Friend usersAreChatingWith) {
		if (UniqueUser(usersAreChatingWith)) {
			this.usersAreChatingWith.add(usersAreChatingWith);
		}
	}

	public ArrayList<Friend> getUsersAreChatingWith() {
		return usersAreChatingWith;
	}

	// Returns true when no listed friend has the same id, and true for an empty list. For example,
	// with ids [5, 9] listed, id 9 gives false and id 7 gives true.
	private boolean UniqueUser(Friend user) {
		boolean result = false;

		if (usersAreChatingWith.size() != 0) {
			result = true;
			for (Friend in : usersAreChatingWith) {
				if (in.getId().equals(user.getId())) {
					result = false;
					break;
				}
			}
		} else
			result = true;

		return result;
	}

	// The counter has no bounds; deleteOneNotReadMessage can take it below zero.
	public void setNotReadMessages(int notReadMessages) {
		this.notReadMessages = notReadMessages;
	}

	public void addNotReadMessages() {
		this.notReadMessages++;
	}

	public void deleteOneNotReadMessage() {
		this.notReadMessages--;
	}

	public int getNotReadMessages() {
		return notReadMessages;
	}

	public void setSendMessageByLogInUser(boolean sendMessageByLogInUser) {
		this.sendMessageByLogInUser = sendMessageByLogInUser;
	}

	public boolean isSendMessageByLogInUser() {
		return sendMessageByLogInUser;
	}

	// We choose list display format - it would be offline friends or not.
	private boolean showOfflineFriends = true;

	public void setShowOfflineFriends(boolean showOfflineFriends) {
		this.showOfflineFriends = showOfflineFriends;
	}

	public boolean isShowOfflineFriends() {
		return showOfflineFriends;
	}

	public void setNotificationSend(boolean isNotificationSend) {
		this.isNotificationSend = isNotificationSend;
	}

	public boolean isNotificationSend() {
		return isNotificationSend;
	}

	// Starts at 1, not 0, and like the unread counter it has no bounds.
	public void setCountNotificationUserStatus(int countNotificationUserStatus) {
		this.countNotificationUserStatus = countNotificationUserStatus;
	}

	public void addCountNotificationUserStatus() {
		this.countNotificationUserStatus++;
	}

	public void reduceCountNotificationUserStatus() {
		this.countNotificationUserStatus--;
	}

	public int getCountNotificationUserStatus() {
		return countNotificationUserStatus;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getApplicationID() {
		return applicationID;
	}

	// Copies the entries into a new map, so later changes to the caller's map do not show here. A
	// null argument makes putAll throw.
	public void setResponseFromServer(HashMap<String, String> responseFromServer) {
		this.responseFromServer = new HashMap<String, String>();
		this.responseFromServer.putAll(responseFromServer);
	}

	public HashMap<String, String> getResponseFromServer() {
		return responseFromServer;
	}

	// settings is assigned in onCreate; a call before then throws NullPointerException.
	public String getStringFromSettings(final String key,
			final String defaultValue) {

		return settings.getString(key, defaultValue);
	}
}
