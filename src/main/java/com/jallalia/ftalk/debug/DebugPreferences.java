/*
 * Shows the debug preference screen built from the debug_preference XML and keeps the summary of
 * its server list entry in step with the stored value. onCreate sets the summary from the stored
 * setting, falling back to the debug_menu_preferences string, and registers the activity as a
 * listener on the default shared preferences. onSharedPreferenceChanged refreshes the summary when
 * the server key changes, and onDestroy unregisters the listener.
 */
package com.jallalia.ftalk.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.util.FTalkApplication;

public class DebugPreferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference serverPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.debug_preference);
		serverPreference = (ListPreference) findPreference(DebugConstants.PREFERENCES_SERVER_KEY);
		serverPreference
				.setSummary(FTalkApplication
						.getInstance()
						.getStringFromSettings(
								DebugConstants.PREFERENCES_SERVER_KEY,
								FTalkApplication
										.getInstance()
										.getString(
												R.string.debug_menu_preferences)));

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(FTalkApplication.getInstance());
		// Paired with the unregister in onDestroy so that change callbacks stop once this activity
		// is destroyed.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(FTalkApplication.getInstance())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the server key affects the summary; changes to any other key are ignored.
		if (key.equals(DebugConstants.PREFERENCES_SERVER_KEY)) {
			serverPreference
					.setSummary(sharedPreferences
							.getString(
									DebugConstants.PREFERENCES_SERVER_KEY,
									FTalkApplication
											.getInstance()
											.getString(
													R.string.debug_menu_preferences)));
		}
	}
}
