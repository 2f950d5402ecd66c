package com.jallalia.ftalk.util;

/**
 * The class contains common constants, which needed during using Handlers
 * 
 */
public class HandlerConstants {

	/**
	 * Values placed in Message.what to report whether a background request succeeded.
	 */
	public static final int OK_RESULT = 0;
	public static final int FAILED_RESULT = 1;

	// facebook online statuses
	public static final String ONLINE_STATUS_OFFLINE = "offline";
	/**
	 * Values of Facebook's online_presence field.
	 */
	public static final String ONLINE_STATUS_ACTIVE = "active";

	// Facebook error type
	public static final String ERROR_TYPE_OAUTH_EXCEPTION = "OAuthException";
}
