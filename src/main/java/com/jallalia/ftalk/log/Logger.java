package com.jallalia.ftalk.log;

import android.util.Log;

/**
 * Writes debug lines to logcat under the tag "fTalk", each prefixed with the simple name of the
 * class that asked for the logger.
 */
public class Logger {

	private static final String TAG = "fTalk";

	private final String prefix;

	private Logger(Class<?> clazz) {
		prefix = clazz.getSimpleName() + ": ";
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz);
	}

	public void debug(String message) {
		Log.d(TAG, prefix + message);
	}
}
