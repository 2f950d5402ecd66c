/*
 * String constants for XML names: login_request, three section names, and field names that match
 * XMLModel's getters, plus platform, for which XMLModel has no field.
 */
package com.jallalia.ftalk.util;


public class XMLServerConstant {
	public static final String LOGIN_REQUEST = "login_request";
	public static final String SYSTEM_INFO = "system_info";
	public static final String CLIENT_INFO = "client_info";
	public static final String USER_INFO = "user_info";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String REFERAL = "referral";
	public static final String PLATFORM = "platform";
	public static final String CLIENT_VERSION = "client_version";
	public static final String CLIENT_ID = "client_id";
	public static final String ORIGIN = "origin";
	public static final String BRAND = "brand";
	public static final String OS_VERSION = "os_version";
	public static final String USER_ID = "user_id";
	public static final String BROWSER_TYPE = "browser_type";
	public static final String BROWSER_VERSION = "browser_version";
}
