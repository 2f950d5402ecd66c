/*
 * Shared constants: the server preference key read by DebugPreferences, plus two unlock settings.
 */
package com.jallalia.ftalk.debug;

public class DebugConstants {
	public static final String PREFERENCES_SERVER_KEY = "preferences_server_key";

	public static final int DEBUG_UNLOCK_FINISH_STEP = 5;
	public static final int DEBUG_UNLOCK_TIMEOUT_MS = 15000;

}
