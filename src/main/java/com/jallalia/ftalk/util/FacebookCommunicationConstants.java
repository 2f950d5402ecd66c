package com.jallalia.ftalk.util;

/**
 * The class contains common constants, which needed during using Facebook DSK
 * 
 */
public class FacebookCommunicationConstants {

	/**
	 * Graph path for posting to the current user's feed, sent with HTTP_METHOD_POST.
	 */
	public static final String METHOD_SET_FACEBOOK_STATUS = "me/feed"; // Default
																		// Request
	public static final String HTTP_METHOD_POST = "POST";

	// ---------------Posting Messages on Wall--------------------------
	public static final String METHOD_POST_ON_WALL = "feed";
	/**
	 * Parameter names of a wall post request.
	 */
	public static final String METHOD_POST_ON_WALL_LINK = "link";
	public static final String METHOD_POST_ON_WALL_PICTURE = "picture";
	public static final String METHOD_POST_ON_WALL_CAPTION = "caption";
	public static final String METHOD_POST_ON_WALL_DESCRIPTION = "description";
	public static final String METHOD_POST_ON_WALL_APP_ID = "app_id";

	// --------Invite friend which not install fTalk to facebook - begin--------
	public static final String INVITATION_FILTER_KEY = "filters";
	/**
	 * Limits the app request dialog to friends who have not installed the app.
	 */
	public static final String INVITATION_FILTER_VALUE = "app_non_users";
	public static final String INVITATION_TO_FRIEND_KEY = "to";
	public static final String INVITATION_MESSAGE_KEY = "message";
	public static final String INVITATION_TITLE_KEY = "title";
	/**
	 * Dialog name for sending an invitation; the keys above are its parameters.
	 */
	public static final String INVITATION_METHOD_APPREQUEST = "apprequests";
	// --------Invite friend which not install fTalk to facebook - end--------

	public static final String FACEBOOK_EMPTY_RESPONSE = "Bundle[{}]";

	// -----------Link to user profile in facebook browser - begin---------
	public static final String FACEBOOK_USER_PROFILE_IN_BROWSER_PART_OF_LINK = "profile.php?id=";
	/**
	 * Appended after the profile part and a user ID, e.g. profile.php?id=123&ref=ffa&sk=photos.
	 */
	public static final String FACEBOOK_USER_PHOTOS_IN_BROWSER_PART_OF_LINK = "&ref=ffa&sk=photos";
	// -----------Link to user profile in facebook browser - end---------

}
