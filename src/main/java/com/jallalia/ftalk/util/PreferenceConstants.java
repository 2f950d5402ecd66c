/*
 * Keys for saving and reading values in the preference store, for example through
 * FTalkApplication.getStringFromSettings. Renaming a key leaves values already saved under the old
 * name unread.
 */
package com.jallalia.ftalk.util;

/**
 * Constants used for saving/restoring preferences.
 */
public class PreferenceConstants {

	public static final String LOG_IN_KEY = "login_key";
	public static final String MESSAGE_NOTIFICATION_KEY = "notify_key";
	public static final String SAVE_KEY = "save_key";
	public static final String CLEAR_DATA = "clear_key";
	public static final String SHOW_EMOTICONS_KEY = "emoticons_key";
	public static final String ABOUT_KEY = "about_key";
	public static final String STATUS_NOTIFY = "status_notify";

	public static final String SHOW_OFFLINE_FRIENDS = "show_offline_friends_key";
}
