/*
 * Keeps the signed-in user's profile fields and saves and restores all twelve of them through the
 * "userProfile" shared preferences file, using each field's name as its key. store wipes the file
 * before writing, so it always holds exactly one profile. load always builds a new object. Only
 * id, username, gender, email and userImageUrl have getters. The other fields can be set, stored
 * and restored but not read from outside the class.
 */
package com.jallalia.ftalk.item;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Profile of the signed-in user as read from the Graph "me" object. store and load keep it in
 * its own shared preferences, one key per field; a field never set is stored as absent and loads
 * back as null.
 */
public class UserProfile {

	private static final String PREFS_USER_PROFILE = "userProfile";

	private String name;
	private String id;
	private String first_name;
	private String last_name;
	private String link;
	private String username;
	private String birthday;
	private String gender;
	private String email;
	private String timezone;
	private String locale;
	private String userImageUrl;

	public static void store(UserProfile profile, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				PREFS_USER_PROFILE, Context.MODE_PRIVATE).edit();
		// Clearing first removes keys left by an earlier store, so a field that is null now cannot
		// keep an old value.
		editor.clear();
		editor.putString("name", profile.name);
		editor.putString("id", profile.id);
		editor.putString("first_name", profile.first_name);
		editor.putString("last_name", profile.last_name);
		editor.putString("link", profile.link);
		editor.putString("username", profile.username);
		editor.putString("birthday", profile.birthday);
		editor.putString("gender", profile.gender);
		editor.putString("email", profile.email);
		editor.putString("timezone", profile.timezone);
		editor.putString("locale", profile.locale);
		editor.putString("userImageUrl", profile.userImageUrl);
		// commit writes before it returns, so a load right after this call sees the new values.
		editor.commit();
	}

	public static UserProfile load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_USER_PROFILE, Context.MODE_PRIVATE);
		// load never returns null. With nothing stored, every field is null, so callers must check
		// the fields, such as getId(), rather than the object.
		UserProfile profile = new UserProfile();
		profile.name = prefs.getString("name", null);
		profile.id = prefs.getString("id", null);
		profile.first_name = prefs.getString("first_name", null);
		profile.last_name = prefs.getString("last_name", null);
		profile.link = prefs.getString("link", null);
		profile.username = prefs.getString("username", null);
		profile.birthday = prefs.getString("birthday", null);
		profile.gender = prefs.getString("gender", null);
		profile.email = prefs.getString("email", null);
		profile.timezone = prefs.getString("timezone", null);
		profile.locale = prefs.getString("locale", null);
		profile.userImageUrl = prefs.getString("userImageUrl", null);
		return profile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}
}
