package com.jallalia.ftalk.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.jallalia.ftalk.AboutActivity;
import com.jallalia.ftalk.CommonActivity;
import com.jallalia.ftalk.LoginActivity;
import com.jallalia.ftalk.R;
import com.jallalia.ftalk.SearchActivity;
import com.jallalia.ftalk.TabActivity;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.FacebookCommunicationConstants;
import com.jallalia.ftalk.util.TempVar;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * This class is used like controller for social_staff screen. There we drawing
 * EditText, ShareStatus button, and 3 buttons for into inviteFriends share on
 * the social networks.
 * 
 */
public class SocialStaffActivity extends CommonActivity implements
		View.OnClickListener, Facebook.DialogListener, View.OnTouchListener, TextWatcher {

	private Button shareStatus;
	private Button inviteFriends;
	private Button shareFTalk;
	private Button aboutFTalk;
    /**
     * Static and reassigned on each onCreate, so it refers to the latest instance's field.
     */
    public static EditText textStatus;
	private ProgressBar progressBar;
	private FTalkApplication fTalkApplication;
	/**
	 * These flags tell onComplete which dialog produced the result. They are set just after the
	 * dialog is opened.
	 */
	private boolean shareFtalk = false;
	private boolean sendInvitaion = false;
	// use this flags to identify what we must to make in async task
	private static final String SEND_INVITATION = "SEND_INVITATION";
	private static final String SHARE_FTALK = "SHARE_FTALK";
	private static final String SHARE_STATUS = "SHARE_STATUS";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialstaff);
		WriteContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!fTalkApplication.isShouldCloseApp()) {
		setStandartBackgound();
		// TYPE_NULL keeps the soft keyboard from opening on resume; onTouch switches to text input
		// when the field is touched.
		textStatus.setInputType(InputType.TYPE_NULL);
		textStatus.setOnTouchListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * @param keyCode
	 *            number code of key
	 * @param event
	 *            Key event
	 * 
	 *            if we pressed back button - return to contacts tab, if search
	 *            button - open Search activity
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and search are consumed here; every other key goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setStandartBackgound();
			TabActivity.mTabHost.setCurrentTab(0);
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Search opens only when the friend list is not empty.
			if (TempVar.getFriends().size() != 0)
				startActivity(new Intent(this, SearchActivity.class));
		}
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH
				|| super.onKeyDown(keyCode, event);
	}

	// announce items on the activity
	private void WriteContent() {

		fTalkApplication = (FTalkApplication) getApplication();
		textStatus = (EditText) findViewById(R.id.social_staff_text);
		setSizeEditTextAccordingDevice(textStatus);
		shareStatus = (Button) findViewById(R.id.social_staff_button_share_status);
		inviteFriends = (Button) findViewById(R.id.social_invite_friend);
		shareFTalk = (Button) findViewById(R.id.social_share_on_wall);
		aboutFTalk = (Button) findViewById(R.id.social_about_screen);
		progressBar = (ProgressBar) findViewById(R.id.social_staff_progress);

		// set click listener
		textStatus.setOnClickListener(this);
		textStatus.addTextChangedListener(this);
		shareStatus.setOnClickListener(this);
		inviteFriends.setOnClickListener(this);
		shareFTalk.setOnClickListener(this);
		aboutFTalk.setOnClickListener(this);

	}

	private void setSizeEditTextAccordingDevice(EditText editText) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

}

	/**
	 * @param v
	 *            view which was clicked. If user clicks on share status button,
	 *            we post the text status to profile on Facebook. Other buttons
	 *            let him/her invite friends, share FTalk on the wall or open
	 *            the about screen
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.social_staff_text:
			textStatus.setHint("");
			break;
		case R.id.social_staff_button_share_status:
			// An empty status starts nothing.
			if (textStatus.length() != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareStatus.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(textStatus.getWindowToken(),
								0);
					}

				});
				// The post runs on a worker thread. When it succeeds, FacebookCommunication starts
				// Async with SHARE_STATUS.
				new FacebookCommunication().execute(new Object());

			}
			break;
		case R.id.social_invite_friend:
			// The dialog result arrives later through onComplete, which reads the flag set on the
			// next line.
			sendInvitationsToUsers(this, this);
			sendInvitaion = true;
			inviteFriends
					.setBackgroundResource(R.drawable.social_stuff_bg_button_clicked);
			break;
		case R.id.social_share_on_wall:
			postOnWall(this, this);
			shareFtalk = true;
			sendInvitaion = false;
			shareFTalk
					.setBackgroundResource(R.drawable.social_stuff_bg_button_clicked);

			break;
		case R.id.social_about_screen:
			startActivity(new Intent(this, AboutActivity.class));
			aboutFTalk
					.setBackgroundResource(R.drawable.social_stuff_bg_button_clicked);
			break;
		}
	}

	// update status of user; true once Facebook has taken the post
	private boolean setFacebookStatus(Facebook.DialogListener listener) {

		Bundle parameters = new Bundle();
		// The text is read on the worker thread that runs setFacebookStatus.
		parameters.putString("message", textStatus.getText().toString());
		try {
			// A blocking Graph API POST; an error answer throws FacebookError.
			Util.parseJson(fTalkApplication.getFacebook().request(
					FacebookCommunicationConstants.METHOD_SET_FACEBOOK_STATUS, parameters,
					FacebookCommunicationConstants.HTTP_METHOD_POST));
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		return false;
	}

	// post on Wall
	public void postOnWall(Activity activity, Facebook.DialogListener listener) {
		String uniqueID = "";
		Bundle params = new Bundle();
		// try to get unique id of FTalk app from server, if there is not - try
		// to get from shared preference, if there is not - set current
		if (fTalkApplication.getResponseFromServer() != null) {
			if (fTalkApplication.getResponseFromServer().containsKey(LoginActivity.APP_ID_FROM_SERVER_KEY)) {
				uniqueID = fTalkApplication.getResponseFromServer().get(
						LoginActivity.APP_ID_FROM_SERVER_KEY);
			} else if (!getSharedPreferences(LoginActivity.PREFS_SERVER_LAST_APP_ID, Context.MODE_PRIVATE)
					.getString(LoginActivity.PREFS_SERVER_LAST_APP_ID_KEY, "").equals("")) {
				uniqueID = getSharedPreferences(LoginActivity.PREFS_SERVER_LAST_APP_ID,
						Context.MODE_PRIVATE).getString(LoginActivity.PREFS_SERVER_LAST_APP_ID_KEY, "");
			} else {
				uniqueID = "YOUR_FACEBOOK_APP_ID";
			}
		} else
			// set default unique id of FTalk app
			uniqueID = "YOUR_FACEBOOK_APP_ID";
		params.putString(FacebookCommunicationConstants.METHOD_POST_ON_WALL_APP_ID, uniqueID);
		params.putString(FacebookCommunicationConstants.METHOD_POST_ON_WALL_LINK, "https://apps.facebook.com/test_app_android/");
		params.putString(FacebookCommunicationConstants.METHOD_POST_ON_WALL_PICTURE,
				"http://img191.imageshack.us/img191/34/app12855929848103707.gif");
		params.putString(FacebookCommunicationConstants.METHOD_POST_ON_WALL_CAPTION, getString(R.string.post_to_wall_caption));
		params.putString(FacebookCommunicationConstants.METHOD_POST_ON_WALL_DESCRIPTION,
				getString(R.string.post_to_wall_description));
		// The result comes back through this class's DialogListener methods.
		fTalkApplication.getFacebook().dialog(activity, FacebookCommunicationConstants.METHOD_POST_ON_WALL, params, listener);
	}

	/**
	 * This method resets buttons background and, if the dialog returned a
	 * result, shows feedback on the invite or share button for a short time
	 * 
	 */

	@Override
	public void onComplete(Bundle values) {
		// Compares the printed form of the bundle; an empty result only resets the backgrounds.
		if (values.toString().equals(FacebookCommunicationConstants.FACEBOOK_EMPTY_RESPONSE)) {
			setStandartBackgound();
		} else {
			setStandartBackgound();
			// invitations were sent
			if (sendInvitaion) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						inviteFriends
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.social_stuff_checkbox),
										null, null, null);
						inviteFriends.setSelected(true);
						inviteFriends.setText(getString(R.string.social_staff_invite_after));
					}
				});
				sendInvitaion = false;
				// After a 4 s delay, Async restores the invite button's icon, selection and label.
				new Async().execute(new String[] { SEND_INVITATION });
			} else {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						shareFTalk
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources().getDrawable(
												R.drawable.social_stuff_checkbox),
										null, null, null);
						shareFTalk.setSelected(true);
						shareFTalk.setText(getString(R.string.social_staff_share_after));
					}
				});
				shareFtalk = false;
				// make async to set back button
				new Async().execute(new String[] { SHARE_FTALK });
			}
		}
	}
	
	@Override
	public void onFacebookError(FacebookError e) {
		setStandartBackgound();
	}

	@Override
	public void onError(DialogError e) {
		setStandartBackgound();

	}

	@Override
	public void onCancel() {
		setStandartBackgound();

	}

	private void setStandartBackgound() {
		aboutFTalk.setBackgroundResource(R.drawable.social_stuff_bg_button);
		inviteFriends
				.setBackgroundResource(R.drawable.social_staff_button);
		shareFTalk.setBackgroundResource(R.drawable.social_staff_button);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the field enables text input. Returning false lets the click still reach
		// onClick.
		if (v.getId() == R.id.social_staff_text) {
			textStatus.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// count is the number of inserted characters, so 0 means text was only removed. The hint
		// is restored.
		if (count == 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
	                textStatus.setHint(getString(R.string.social_staff_hint));
	        }});
		}
	}

	private class Async extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// The flag is echoed back to onPostExecute to select the branch.
			String returnString = params[0];
			try {
				// A 4000 ms pause on the worker thread, during which the feedback stays visible.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return returnString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals(SEND_INVITATION)) {
				inviteFriends
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
				inviteFriends.setSelected(false);
				inviteFriends.setText(getString(R.string.social_staff_invite));
			} else if (result.equals(SHARE_FTALK)) {
				shareFTalk.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
				shareFTalk.setSelected(false);
				shareFTalk.setText(getString(R.string.social_staff_share));
			} else {
				// Any other result is SHARE_STATUS: the progress bar is hidden and the field shows
				// the shared confirmation.
				shareStatus.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				textStatus
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.drawable.social_stuff_checkbox_share),
								null, null, null);
				textStatus
						.setText(getString(R.string.social_staff_share_status_text));
				// Editing and sharing stay blocked until AsyncNext runs, about 4 s later, so
				// roughly 8 s after the post returns.
				textStatus.setEnabled(false);
				shareStatus.setClickable(false);
				// after short period we must change text and return buttons in
				// standart position
				new AsyncNext().execute(new Object());
			}
			super.onPostExecute(result);
		}

	}

	private class AsyncNext extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			textStatus.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			shareStatus.setClickable(true);
			textStatus.setEnabled(true);
			// Clearing the text also triggers onTextChanged with count 0, which sets the hint as
			// well.
			textStatus.setText("");
			textStatus.setHint(getString(R.string.social_staff_hint));
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDismiss() {
		setStandartBackgound();
	}

	// this task posts the user status to Facebook
	private class FacebookCommunication extends
			AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the UI thread because Facebook.request performs network I/O synchronously.
			return setFacebookStatus(SocialStaffActivity.this);
		}

		@Override
		protected void onPostExecute(Object result) {
			if ((Boolean) result) {
				new Async().execute(new String[] { SHARE_STATUS });
			} else {
				// Not shared: the text stays for another try.
				shareStatus.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void handleOKResult(Message msg) {
			
		}

	@Override
	protected void handleFaildResult(Message msg) {
			
		}

}
