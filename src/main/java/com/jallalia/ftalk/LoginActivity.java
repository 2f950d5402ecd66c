/*
 * Drives sign-in. On creation it stops the background RootService, makes sure a per-install GUID
 * exists, and sends an XML with that GUID and the last e-mail to the customer server on an
 * AsyncTask. That task's result picks the Facebook application id before any Facebook session is
 * restored. A restored or newly authorized session passes the permission check, then a profile
 * fetch on handlerProfile, then a friend-list request; success starts RootService, opens
 * TabActivity and stores the user's e-mail. Failures show a disconnect panel whose 30-second
 * countdown, driven by RefreshHandler and reconnectTime, retries authorization.
 */
package com.jallalia.ftalk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.FacebookPermissionsChecker;
import com.facebook.android.FacebookPermissionsListener;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.jallalia.ftalk.debug.DebugConstants;
import com.jallalia.ftalk.debug.DebugPreferences;
import com.jallalia.ftalk.item.UserProfile;
import com.jallalia.ftalk.log.Logger;
import com.jallalia.ftalk.util.CreateXML;
import com.jallalia.ftalk.util.CustomerServer;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.ImageManager;
import com.jallalia.ftalk.util.Json;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;
import com.jallalia.ftalk.util.UserNotDefinedException;
import com.jallalia.ftalk.util.XMLModel;

import java.util.UUID;

public class LoginActivity extends CommonActivity implements View.OnClickListener,
		FacebookPermissionsListener {
	
	/**
	 * Key looked up in the customer server's response map to read the Facebook application id.
	 */
	public static final String APP_ID_FROM_SERVER_KEY = "AppID";

	/**
	 * Name of shared preferences with last user used to enter application. 
	 */
	public static final String PREFS_USER_LOGIN_MAIL = "userLoginEmail";

	/**
	 * Name of key for shared preferences with last used user's e-mail. 
	 */
	public static final String PREFS_USER_LOGIN_MAIL_KEY = "userLoginEmailKey";
	
	/**
	 * Name of shared preferences with last application id received from customer server. 
	 */
	public static final String PREFS_SERVER_LAST_APP_ID = "serverLastAppId";

	/**
	 * Name of key for shared preferences with last application id received from customer server. 
	 */
	public static final String PREFS_SERVER_LAST_APP_ID_KEY = "serverLastAppIdKey";

	private static final Logger log = Logger.getLogger(LoginActivity.class);
	
	/**
	 * Name of shared preferences with generated GUID of this installation. 
	 */
	private final String PREFS_USER_LOGIN_GUID = "userLoginGUID";

	/**
	 * Name of key for shared preferences with generated GUID of this installation. 
	 */
	private final String PREFS_USER_LOGIN_GUID_KEY = "userLoginGUIDKey";

	/**
	 * Stores data with last login. 
	 */
	private SharedPreferences settingsMail;
	/**
	 * Hold the generated install GUID and the last server-supplied application id, each in its own
	 * preferences file opened with mode 0 in onCreate.
	 */
	private SharedPreferences settingsGUID;
	private SharedPreferences settingsServerAppId;

	/**
	 * Empty until onCreate reads the stored values; an empty GUID there triggers generating a new
	 * one.
	 */
	private String userLogInEmail = "";
	private String userLogInGUID = "";
	/**
	 * Stores last application id received from customer server. 
	 */
	private String lastAppIdFromServer = "";
	
	// text view Mail
	private TextView tv_mail;
	/**
	 * Countdown state: -1 means idle, a positive value is seconds left, and 0 means the retry is
	 * due. Setting it to -1 while a tick is pending makes the next updateTimer reset it to 0 and
	 * stop without authorizing.
	 */
	private int reconnectTime = -1;
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * This button is here for the user to authenticate with Facebook.
	 */
	private Button loginButton;
	private Button btn_reconnect;
	private Button btn_cancel;
	private TextView tv_timer;
	private LinearLayout loginLayout;
	private LinearLayout ll_signin;
	private LinearLayout ll_disconnect;
	/**
	 * Set to this activity in onCreate and handed to FacebookPermissionsChecker, so its result
	 * lands in allFbPermissionsIsAccepted or fbPermissionsAreDeclined.
	 */
	private FacebookPermissionsListener facebookPermissionsListener;

	/**
	 * Permission names from R.array.permission, passed to each authorize call.
	 */
	private String[] permission;
	LinearLayout frameOfAva;

	private String urlToDownload = "";

	private FTalkApplication fTalkApplication;

	/**
	 * Count of steps to unlock debug preferences group.
	 */
	private int debugUnlockStep = 0;

	/**
	 * Timestamp of last hardware volume button clicked event, while user try to
	 * unlock debug preferences group.
	 */
	private long debugUnlockTimestamp = 0;

	/**
	 * Conditional expression that debug preferences group is shown.
	 */
	private boolean showDebugMenu = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// RootService is stopped here and started again in handleOKResult once login and the
		// friend list succeed.
		if (isMyServiceRunning()) {
			stopService(new Intent(getApplicationContext(), RootService.class));
		}
		fTalkApplication = (FTalkApplication) getApplication();
		facebookPermissionsListener = this;
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

		loginButton = (Button) findViewById(R.id.loginButton);
		permission = getResources().getStringArray(R.array.permission);
		tv_mail = (TextView) findViewById(R.id.tv_mail);
		loginButton.setOnClickListener(this);

		btn_cancel = (Button) findViewById(R.id.cancel);
		btn_cancel.setOnClickListener(this);
		btn_reconnect = (Button) findViewById(R.id.reconnect);
		btn_reconnect.setOnClickListener(this);
		tv_timer = (TextView) findViewById(R.id.tv_timer);

		ll_signin = (LinearLayout) findViewById(R.id.ll_sign_in);
		ll_disconnect = (LinearLayout) findViewById(R.id.ll_disconnect);
		// Start with only the login panel visible; the signed-in and disconnect panels appear as
		// the Facebook flow progresses.
		ll_signin.setVisibility(View.GONE);
		ll_disconnect.setVisibility(View.GONE);
		loginLayout.setVisibility(View.VISIBLE);
		frameOfAva = (LinearLayout) findViewById(R.id.frame_of_ava);

		settingsMail = getSharedPreferences(PREFS_USER_LOGIN_MAIL, 0);
		settingsGUID = getSharedPreferences(PREFS_USER_LOGIN_GUID, 0);
		settingsServerAppId = getSharedPreferences(PREFS_SERVER_LAST_APP_ID, 0);
		userLogInEmail = settingsMail.getString(PREFS_USER_LOGIN_MAIL_KEY, "");
		userLogInGUID = settingsGUID.getString(PREFS_USER_LOGIN_GUID_KEY, "");
		lastAppIdFromServer = settingsServerAppId.getString(PREFS_SERVER_LAST_APP_ID_KEY, "");

		// First launch: generate a random UUID and commit it, so later launches send the same GUID
		// to the customer server.
		if (userLogInGUID.equals("")) {
			userLogInGUID = UUID.randomUUID().toString();
			final SharedPreferences.Editor editor = settingsGUID.edit();
			editor.putString(PREFS_USER_LOGIN_GUID_KEY, userLogInGUID);
			editor.commit();
		}
		XMLModel model = new XMLModel(getApplicationContext(), userLogInGUID,
				userLogInEmail);
		CreateXML createrOfXml = new CreateXML();
		// The network call runs on a background thread; Facebook setup waits for onPostExecute so
		// the application id is chosen first.
		new AsyncToConnectToCustomerServer().execute(createrOfXml
				.createXMLFromModel(model));

	}

	private void connectToCustomerServer(String sendingXML) {

		new CustomerServer(getApplication()).connectToCustomerServer(sendingXML);
	}

	private void connectionToFacebookServer() {
		if ("YOUR_FACEBOOK_APP_ID" == null) {
			Util.showAlert(this, "Warning",
					"Facebook Applicaton ID must be "
							+ "specified before running this example: see Example.java");
		}

		new AsyncFacebookRunner(fTalkApplication.getFacebook());

		// Try to restore from cached credentials first
		SessionStore.restore(fTalkApplication.getFacebook(), this);
		// Any existing authentication events are cleared since we want to
		// know the result from THIS act of authorization.
		SessionEvents.clearAuthListeners();
		SessionEvents.clearLogoutListeners();
		SessionEvents.addAuthListener(new SessionListener());
		SessionEvents.addLogoutListener(new SessionListener());
		// With restored credentials the login button is skipped: show the signed-in panel and
		// fetch the profile at once, with the result arriving on handlerProfile.
		if (fTalkApplication.getFacebook().isSessionValid()) {

			ll_signin.setVisibility(View.VISIBLE);
			ll_disconnect.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			Json.getMeeProfile(handlerProfile.obtainMessage(),
					fTalkApplication.getFacebook(), getApplicationContext());
		}
	}

	@Override
	protected void onResume() {
		// Clears the avatar frame drawn by setAva; setAva sets it again after a profile loads.
		frameOfAva.setBackgroundResource(0);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Facebook object so an authorize started from this
		// activity can complete.
		fTalkApplication.getFacebook().authorizeCallback(requestCode, resultCode,
				data);
	}

	/**
	 * The literal text "null" as username gives a gender placeholder, where any gender other than
	 * "male" gets the female image. Otherwise the profile picture URL is built from the username
	 * and screen density and loaded through the application's ImageManager.
	 */
	public void setAva(String username, String gender) {
		if (username.equals("null")) {
			if (gender.equals("male")) {
				((ImageView) findViewById(R.id.iv_ava))
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.user_no_user_name_image_male));
			} else {
				((ImageView) findViewById(R.id.iv_ava))
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.user_no_user_name_image_female));
			}
		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Every density but low gets the large picture.
			switch (metrics.densityDpi) {
			// Low density requests the default picture size, without the type=large parameter.
			case DisplayMetrics.DENSITY_LOW:
				urlToDownload = "http://graph.facebook.com/" + username
						+ "/picture";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				urlToDownload = "http://graph.facebook.com/" + username
						+ "/picture?type=large";
				break;
			case DisplayMetrics.DENSITY_HIGH:
			default:
				urlToDownload = "http://graph.facebook.com/" + username
						+ "/picture?type=large";
				break;

			}

			ImageManager imageManager = fTalkApplication.getImageManager();
			ImageView userPic = (ImageView) findViewById(R.id.iv_ava);
			// The view is tagged with the URL it should show before loading starts.
			userPic.setTag(urlToDownload);
			imageManager.displayImage(urlToDownload, this, userPic);

			frameOfAva.setBackgroundResource(R.drawable.frame_login);
		}
	}

	/**
	 * Shows only the disconnect panel and starts the countdown at 30. updateTimer schedules a tick
	 * and decrements at once, so the label first reads 29; it reaches 0 after 30 ticks, about 30
	 * seconds, when authorization is retried.
	 */
	public void showDisconnScreenAndStartTimer() {
		ll_signin.setVisibility(View.GONE);
		ll_disconnect.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		reconnectTime = 30;
		updateTimer();
	}

	@Override
	public void onClick(View v) {
		// Login and reconnect do nothing while a session is already valid. When online, the
		// countdown is cancelled and authorization starts, with reconnect using the activity-code
		// -1 overload that the countdown also uses. When offline, the disconnect screen and
		// countdown are shown instead.
		if (v.equals(loginButton) || v.equals(btn_reconnect)) {
			if (!fTalkApplication.getFacebook().isSessionValid()) {
				if (isOnline()) {
					reconnectTime = -1;
					if (v.equals(btn_reconnect)) {
						fTalkApplication.getFacebook().authorize(LoginActivity.this,
								permission, -1, new LoginDialogListener());
					} else {
						fTalkApplication.getFacebook().authorize(LoginActivity.this,
								permission, new LoginDialogListener());
					}
				} else {
					reconnectTime = -1;
					showDisconnScreenAndStartTimer();
				}
			}
		} else if (v.equals(btn_cancel)) {
			// Cancel logs out, stops the countdown and closes this activity.
			logOutAndCloseService();

			reconnectTime = -1;
			finish();
		}
	}

	/**
	 * True when an active network exists and is connected or connecting; no active network gives
	 * false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	protected void handleOKResult(Message msg) {
		// Reached after login succeeds: start RootService if needed, flag an empty friend list on
		// the application, open TabActivity, and store the user's e-mail for the next launch's
		// customer-server XML.
		if (!isMyServiceRunning()) {
			final Intent intent = new Intent(getApplicationContext(),
					RootService.class);
			startService(intent);
			reconnectTime = -1;
		}
		if (TempVar.getFriends().size() == 0) {
			fTalkApplication.setNoFriendFound(true);
		}
		final Intent intentTab = new Intent(getApplicationContext(),
				TabActivity.class);
		startActivity(intentTab);
		final SharedPreferences.Editor editor = settingsMail.edit();
		// If no user is defined, the exception is logged and the editor commits without a new
		// e-mail, leaving the stored value in place.
		try {
			editor.putString(PREFS_USER_LOGIN_MAIL_KEY,
					fTalkApplication.getLogInuserInfo().getEmail());
		} catch (UserNotDefinedException e) {
			Log.e("fTalk","UserNotDefinedException"+e);
		}
		editor.commit();
		finish();
	}

	@Override
	protected void handleFaildResult(Message msg) {
		// Any failure falls back to the disconnect screen and its retry countdown.
		Log.e("fTalk", "Handle Failed Result  msg="+ msg);
		showDisconnScreenAndStartTimer();
	}

	/**
	 * One countdown tick. A positive value schedules the next tick via RefreshHandler and
	 * decrements; 0 retries authorization unless a session is valid or the activity is finishing;
	 * a negative value is set to 0, which stops the countdown. The label is updated in each case.
	 */
	private void updateTimer() {
		if (reconnectTime > 0) {
			mRedrawHandler.sleep(1000);
			reconnectTime--;
		} else if (reconnectTime == 0) {
			if (!fTalkApplication.getFacebook().isSessionValid() && !isFinishing()) {
				fTalkApplication.getFacebook().authorize(this, permission,
						-1, new LoginDialogListener());
			}
		} else
			reconnectTime = 0;
		tv_timer.setText(reconnectTime + " " + getString(R.string.second));

	}

	/**
	 * Runs updateTimer on the main thread each time a delayed message arrives.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			updateTimer();
		}

		public void sleep(long delayMillis) {
			// Removing pending what-0 messages keeps at most one tick queued, so restarting the
			// countdown does not make it run twice as fast.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * The Class LoginDialogListener.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Authorization succeeded: show the signed-in panel, stop the countdown and check granted
		 * permissions. The checker answers through allFbPermissionsIsAccepted or
		 * fbPermissionsAreDeclined.
		 */
		public void onComplete(Bundle values) {

			ll_signin.setVisibility(View.VISIBLE);
			ll_disconnect.setVisibility(View.GONE);
			loginLayout.setVisibility(View.GONE);
			reconnectTime = -1;
			new FacebookPermissionsChecker(facebookPermissionsListener).execute();
		}

		/**
		 * Both error callbacks report the error to SessionEvents, show the disconnect screen so
		 * the countdown retries, and log out.
		 */
		public void onFacebookError(FacebookError error) {
			log.debug("LOGIN onFacebookError=" + error);
			SessionEvents.onLoginError(error.getMessage());
			showDisconnScreenAndStartTimer();
			logOutAndCloseService();
		}

		public void onError(DialogError error) {
			log.debug("LOGIN onError=" + error);
			SessionEvents.onLoginError(error.getMessage());
			showDisconnScreenAndStartTimer();
			logOutAndCloseService();
		}

		/**
		 * Cancel returns to the plain login panel without a countdown.
		 */
		public void onCancel() {
			logOutAndCloseService();
			ll_signin.setVisibility(View.GONE);
			ll_disconnect.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Dismissal resets the UI and logs out only when no valid session resulted.
		 */
		public void onDismiss() {
			if (!fTalkApplication.getFacebook().isSessionValid()) {
				ll_signin.setVisibility(View.GONE);
				ll_disconnect.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				logOutAndCloseService();
			}
		}
	}

	/**
	 * Handle hardware keys.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent key) {
		boolean result = true;
		// Debug unlock: two volume-up presses move the step from 0 to 2, and any further up press
		// resets it. Volume-down then advances only from steps 2, 3 or 4, so the longest sequence
		// is up, up, down, down, down, reaching 5. Reaching DEBUG_UNLOCK_FINISH_STEP enables and
		// opens the debug menu.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			log.debug("clicked volume up");
			final long currentTimestamp = System.currentTimeMillis();
			// The timestamp is refreshed only on volume-up, so down presses are timed from the
			// last up press; exceeding DEBUG_UNLOCK_TIMEOUT_MS restarts the sequence.
			if (currentTimestamp - debugUnlockTimestamp > DebugConstants.DEBUG_UNLOCK_TIMEOUT_MS) {
				// More then 15 seconds between clicks.
				debugUnlockStep = 0;
				log.debug("DEBUG_UNLOCK_STEP reset to 0, too much time");
			}
			if (debugUnlockStep == 0 || 1 == debugUnlockStep) {
				debugUnlockStep++;
				debugUnlockTimestamp = currentTimestamp;
			} else {
				debugUnlockStep = 0;
				log.debug("DEBUG_UNLOCK_STEP reset to 0, wrong sequence");
			}
			log.debug("DEBUG_UNLOCK_STEP=" + debugUnlockStep);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			log.debug("clicked volume down");
			final long currentTimestamp = System.currentTimeMillis();
			if (currentTimestamp - debugUnlockTimestamp > DebugConstants.DEBUG_UNLOCK_TIMEOUT_MS) {
				// More then 15 seconds between clicks.
				debugUnlockStep = 0;
				log.debug("DEBUG_UNLOCK_STEP reset to 0, too much time");
			}
			if (2 == debugUnlockStep || 3 == debugUnlockStep
					|| 4 == debugUnlockStep) {
				debugUnlockStep++;
			} else {
				debugUnlockStep = 0;
				log.debug("DEBUG_UNLOCK_STEP reset to 0, wrong sequence");
			}
			if (debugUnlockStep == DebugConstants.DEBUG_UNLOCK_FINISH_STEP) {
				showDebugMenu  = true;
				openOptionsMenu();
			}
			
			log.debug("DEBUG_UNLOCK_STEP=" + debugUnlockStep);
		} else {
			log.debug("clicked another button");
			// Other keys keep their default handling.
			result = super.onKeyDown(keyCode, key);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		// The debug menu replaces the default menu only after the volume-key unlock.
		if (showDebugMenu) {
			final MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.debug_menu, menu);
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens debug preferences and closes the login screen.
		case R.id.debug_menu_preferences:
			startActivity(new Intent(this, DebugPreferences.class));
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void allFbPermissionsIsAccepted() {
		Json.getMeeProfile(handlerProfile.obtainMessage(),
				fTalkApplication.getFacebook(), getApplicationContext());
		SessionEvents.onLoginSuccess();
	}

	@Override
	public void fbPermissionsAreDeclined(int number) {
		Toast.makeText(this,
				"Permissions are decline. To use fTalk application you should accept all permissions",
				Toast.LENGTH_LONG).show();
		finish();
	}

	protected Handler handlerProfile = new Handler() {

		public void handleMessage(Message msg) {
			// OK_RESULT means the profile was fetched and stored, so it is read back with
			// UserProfile.load; FAILED_RESULT means the request failed.
			switch (msg.what) {
			case HandlerConstants.OK_RESULT:
				fTalkApplication.setLogInuserInfo(UserProfile
						.load(getApplicationContext()));
				try {
					final String mail = fTalkApplication.getLogInuserInfo()
							.getEmail();
					setAva(fTalkApplication.getLogInuserInfo().getUsername(),
							fTalkApplication.getLogInuserInfo().getGender());
					tv_mail.setText(mail);
				} catch (UserNotDefinedException e) {
					log.debug("UserNotDefinedException thrown");
				}
				// With the profile shown, request the friend list; its answer goes to
				// requestHandler.
				Json.initFriendList(requestHandler.obtainMessage(),
						fTalkApplication.getFacebook());
				break;
			case HandlerConstants.FAILED_RESULT:
				log.debug("LoginActivity handleMessage Failed" + msg);
				// Either kind of failure clears the access token, so the next attempt needs a
				// fresh authorization, and then shows the disconnect screen.
				if (msg.getData() != null && HandlerConstants.ERROR_TYPE_OAUTH_EXCEPTION.equals(msg.getData().get("type"))) {
					fTalkApplication.getFacebook().setAccessToken(null);
					handleFaildResult(msg);
				} else {
					fTalkApplication.getFacebook().setAccessToken(null);
					handleFaildResult(msg);
				}
				break;
			}
		}
	};

	private class AsyncToConnectToCustomerServer extends
			AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			connectToCustomerServer(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Application id precedence: the AppID from the server response, then the last stored
			// server id, then the built-in default. A null response goes straight to the default.
			if (fTalkApplication.getResponseFromServer() != null) {
				if (fTalkApplication.getResponseFromServer().containsKey(APP_ID_FROM_SERVER_KEY)) {
					fTalkApplication.setApplicationID(fTalkApplication
							.getResponseFromServer().get(APP_ID_FROM_SERVER_KEY));
				} else {
					if(!lastAppIdFromServer.equals("")) {
						fTalkApplication.setApplicationID(lastAppIdFromServer);
					} else {
						fTalkApplication.setApplicationID("YOUR_FACEBOOK_APP_ID");
					}
				}
			} else {
				fTalkApplication.setApplicationID("YOUR_FACEBOOK_APP_ID");
			}

			log.debug(fTalkApplication.getApplicationID());
			// Facebook setup runs only after the application id has been set above.
			connectionToFacebookServer();
			ll_signin.setClickable(true);
			super.onPostExecute(result);
		}

	}
}
