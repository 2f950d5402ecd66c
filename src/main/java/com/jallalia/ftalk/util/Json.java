/*
 * Loads Facebook data on a new thread for each call and reports back once through the given
 * Message: what is set to OK_RESULT or FAILED_RESULT, then the message is sent to its Handler.
 * initFriendList runs an FQL query and fills the shared TempVar friend list. Friends whose
 * birthday is today come first and friends with no birthday come last. getMeeProfile requests
 * "me", turns a Graph error object into a failure carrying its message and type, and otherwise
 * builds a UserProfile and stores it. Both calls first clear the TempVar friend list.
 */
package com.jallalia.ftalk.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.item.UserProfile;
import com.jallalia.ftalk.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json {

	private static final Logger log = Logger.getLogger(Json.class);

	public static void initFriendList(final Message msg, final Facebook facebook) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Cleared before the request, so the list stays empty if the request or parsing
				// fails.
				TempVar.getFriends().clear();

				try {
					Bundle params = new Bundle();
					params.putString("method", "fql.query");
					params.putString(
							"query",
							"SELECT uid,first_name,name,online_presence, birthday_date FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())");

					String stringResponse = facebook.request(params);
					// The FQL reply is a bare JSON array; wrapping it lets parseJson return an
					// object. For example, [{"uid":1}] becomes {"data":[{"uid":1}]}, and "data" is
					// then read back as the array.
					String wrapStringResponse = "{\"data\":" + stringResponse
							+ "}";
					log.debug("fTalk > " + wrapStringResponse);

					final JSONArray friends = Util.parseJson(wrapStringResponse)
							.getJSONArray("data");

					// A field missing from a row leaves that Friend property at its default.
					for (int i = 0, size = friends.length(); i < size; i++) {
						JSONObject friend = friends.getJSONObject(i);
						Friend fr = new Friend();

						if (friend.has("name")) {
							fr.setName(friend.getString("name"));
						}

						if (friend.has("birthday_date")) {
							fr.setDateOfBirth(friend
									.getString("birthday_date"));
						}

						if (friend.has("online_presence")) {
							fr.setUserStatus(friend
									.getString("online_presence"));
						}

						if (friend.has("uid")) {
							fr.setId(friend.getString("uid"));
						}

						if (friend.has("first_name")) {
							fr.setFirstName(friend
									.getString("first_name"));
						}

						// Built from the id alone; if uid was absent, the URL contains whatever
						// getId returns by default.
						final String userImageUrl = "https://graph.facebook.com/"
								+ fr.getId() + "/picture";
						fr.setUserImageUrl(userImageUrl);

						TempVar.getFriends().add(fr);
					}

					// The snapshot is taken so the shared list can be cleared and refilled with
					// the reordered result.
					List<Friend> modifyList = new ArrayList<Friend>();
					modifyList.addAll(TempVar.getFriends());

					TempVar.getFriends().clear();
					TempVar.getFriends().addAll(
							ModifyArrayOrderByBirthDate(modifyList));

					msg.what = HandlerConstants.OK_RESULT;

				} catch (Exception e) {
					msg.what = HandlerConstants.FAILED_RESULT;
					Log.e("fTalk", "" + e);
				}

				catch (FacebookError e) {
					msg.what = HandlerConstants.FAILED_RESULT;
					Log.e("fTalk", "" + e);
				}
				// Reached after both the success path and either failure path, so the message is
				// sent exactly once.
				msg.sendToTarget();
			}

		}).start();
	}

	public static void getMeeProfile(final Message msg,
			final Facebook facebook, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Clears the friend list here too, although this call only loads the profile.
				TempVar.getFriends().clear();

				try {
					String stringResponse = facebook.request("me");

					log.debug("RESPONSE " + stringResponse);

					JSONObject json = new JSONObject(stringResponse);

					// Returns early after sending, so the sendToTarget at the end is skipped and
					// the message is sent only once. If message or type is missing, getString
					// throws, and the outer catch sends FAILED_RESULT with no data bundle.
					if (json.has("error")) {

						final JSONObject errorJSON = json
								.getJSONObject("error");

						msg.what = HandlerConstants.FAILED_RESULT;
						Bundle errorInfo = new Bundle();
						errorInfo.putString("message",
								errorJSON
										.getString("message"));
						errorInfo.putString("type",
								errorJSON
										.getString("type"));

						msg.setData(errorInfo);
						msg.sendToTarget();
						return;

					}

					UserProfile userProfile = new UserProfile();

					if (json.has("name")) {
						userProfile.setName(json
								.getString("name"));
					}
					if (json.has("id")) {
						userProfile
								.setId(json.getString("id"));
					}
					if (json.has("first_name")) {
						userProfile.setFirst_name(json
								.getString("first_name"));
					}
					if (json.has("last_name")) {
						userProfile.setLast_name(json
								.getString("last_name"));
					}
					if (json.has("link")) {
						userProfile.setLink(json
								.getString("link"));
					}
					// Read without a has check: when the key is absent, the JSONException is
					// caught and the literal text "null" is stored.
					try {
						userProfile.setUsername(json
								.getString("username"));
					} catch (Exception e) {

						e.printStackTrace();
						userProfile.setUsername("null");
					}
					if (json.has("birthday")) {
						userProfile.setBirthday(json
								.getString("birthday"));
					}
					if (json.has("gender")) {
						userProfile.setGender(json
								.getString("gender"));
					}
					if (json.has("email")) {
						userProfile.setEmail(json
								.getString("email"));
					}
					if (json.has("timezone")) {
						userProfile.setTimezone(json
								.getString("timezone"));
					}
					if (json.has("locale")) {
						userProfile.setLocale(json
								.getString("locale"));
					}

					final String userImageUrl = "https://graph.facebook.com/"
							+ userProfile.getId() + "/picture";
					userProfile.setUserImageUrl(userImageUrl);

					UserProfile.store(userProfile, context);

					msg.what = HandlerConstants.OK_RESULT;

				} catch (Exception e) {
					if (e != null)
						Log.e("fTalk", "" + e);

					msg.what = HandlerConstants.FAILED_RESULT;
				}
				msg.sendToTarget();
			}

		}).start();
	}

	/**
	 * Input order is kept except in two cases. A date equal to the text "null" moves the friend to
	 * the end. A birthday today moves the friend to the front, and each later match goes in front
	 * of earlier ones. For example, A(01/05), B(null), C(today), D(today) gives [D, C, A, B].
	 */
	private static List<Friend> ModifyArrayOrderByBirthDate(
			List<Friend> inputArray) {

		int monthNow = 0;
		int dayNow = 0;
		int monthBirth;
		int dayBirth;
		List<Friend> list = new ArrayList<Friend>();
		List<Friend> tlist = new ArrayList<Friend>();

		for (Friend element : inputArray) {
			if (element.getDateOfBirth().equals("null")) {
				tlist.add(element);
				continue;
			}

			// Calendar.MONTH counts from 0, so adding 1 makes January 1 to match the month digits
			// of the birthday text.
			monthNow = Calendar.getInstance().get(Calendar.MONTH) + 1;
			dayNow = Calendar.getInstance().get(Calendar.DATE);

			monthBirth = GetMonthOfBirth(element.getDateOfBirth());
			dayBirth = GetDayOfBirth(element.getDateOfBirth());

			if (monthNow == monthBirth && dayNow == dayBirth) {
				list.add(0, element);
				continue;
			}

			list.add(element);
		}

		list.addAll(tlist);

		return list;
	}

	/**
	 * Reads the first two characters: "03/15/1990" gives 3. Text that is not a number throws,
	 * which fails the whole friend load in initFriendList.
	 */
	private static int GetMonthOfBirth(String stringFromFacebook) {
		return Integer.parseInt(stringFromFacebook.substring(0, 2));
	}

	/**
	 * Reads characters 3 and 4: "03/15/1990" gives 15.
	 */
	private static int GetDayOfBirth(String stringFromFacebook) {
		return Integer.parseInt(stringFromFacebook.substring(3, 5));
	}
}
