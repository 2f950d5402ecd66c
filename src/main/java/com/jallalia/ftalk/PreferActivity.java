/*
 * Settings screen built from R.xml.settings. The about entry opens AboutActivity, and the
 * clear-data entry asks for confirmation through a non-cancelable dialog whose buttons both call
 * back into onClick here. Confirming deletes the logged-in user's database and clears each cached
 * friend's conversation flag. Search opens SearchActivity only when the friend list is not empty.
 */
package com.jallalia.ftalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.jallalia.ftalk.adapter.DataBaseAdapter;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.PreferenceConstants;
import com.jallalia.ftalk.util.TempVar;
import com.jallalia.ftalk.util.UserNotDefinedException;

import java.util.Collection;

/**
 * Class, that extends {@link PreferenceActivity} and implements
 * {@link DialogInterface.OnClickListener}
 * 
 * @see #onCreate(Bundle)
 * @see #onClick
 */
public class PreferActivity extends PreferenceActivity implements
		DialogInterface.OnClickListener {

	/**
	 * Instance of {@link DataBaseAdapter}
	 * 
	 * @see #showDialog()
	 * @see #onClick
	 */
	private DataBaseAdapter adapterForDataBase;

	/**
	 * Instance of {@link DialogInterface.OnClickListener}
	 * 
	 * @see #showDialog()
	 * @see #onClick
	 */
	private DialogInterface.OnClickListener listener = this;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Created once here; it is opened and closed around the deletion in onClick.
		adapterForDataBase = new DataBaseAdapter(getApplicationContext());
		Preference customPref = findPreference(PreferenceConstants.ABOUT_KEY);
		customPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent in = new Intent(getApplication(),
								AboutActivity.class);
						startActivity(in);
						return true;
					}
				});
		Preference clearPref = findPreference(PreferenceConstants.CLEAR_DATA);
		// Returning true marks the click handled once the confirmation dialog is shown.
		clearPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showDialog();
				return true;
			}
		});

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows a confirmation dialog
	 * 
	 * @see #onCreate
	 */
	private void showDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog ends only through yes or no, and both are handled by
		// onClick.
		alt_bld.setMessage(R.string.remove_private_data_dialog_question)
				.setCancelable(false).setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener);
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.remove_private_data_dialog_title);
		alert.show();
	}

	/**
	 * Click listener of this dialog cleans history if accepted. Also after
	 * cleaning conversation list if removes.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				// The database is opened by the logged-in user's id; with no defined user, a
				// warning is logged and nothing is deleted.
				FTalkApplication application = (FTalkApplication) getApplicationContext();
				adapterForDataBase.open(application.getLogInuserInfo().getId());
				adapterForDataBase.deleteDataBase();
				adapterForDataBase.close();
				clearConversationList();
			} catch (UserNotDefinedException e) {
				Log.w("fTalk", "UserNotDefinedException thrown in PreferActivity");
			}
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Removes friends from conversation list.
	 */
	private void clearConversationList() {
		// Only the in-memory flags on TempVar friends change; the friend objects stay in the list.
		Collection<Friend> friends = TempVar.getFriends();
		for (Friend friend : friends) {
			friend.setAddToConversation(false);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Search opens only when a friend list is loaded. super is not called, so returning false
		// means the system search UI is never started here.
		if (TempVar.getFriends().size() != 0) {
			Intent searchInt = new Intent(this, SearchActivity.class);
			startActivity(searchInt);
		}
		return false;
	}

}
