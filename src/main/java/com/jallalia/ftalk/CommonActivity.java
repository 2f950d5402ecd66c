/*
 * CommonActivity is the abstract base for the app's screens, which keeps the XMPP connection and
 * Facebook session state in step with what the user sees. onCreate clears the close-app flag and
 * onResume checks it: when the flag is set the activity finishes, when no user is logged in it
 * sends the user to LoginActivity, and otherwise it registers a connection receiver or shows a
 * reconnect dialog. onPause unregisters that receiver. The static alert and
 * disconnectedDialogShown fields are shared by every subclass, so the reconnect dialog is guarded
 * across activities. Subclasses get results through requestHandler, which calls their abstract
 * handlers, and get UI refreshes through the self-rescheduling mUpdateTimeTask.
 */
package com.jallalia.ftalk;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.jallalia.ftalk.item.Friend;
import com.jallalia.ftalk.log.Logger;
import com.jallalia.ftalk.util.FTalkApplication;
import com.jallalia.ftalk.util.FacebookCommunicationConstants;
import com.jallalia.ftalk.util.HandlerConstants;
import com.jallalia.ftalk.util.RootService;
import com.jallalia.ftalk.util.TempVar;
import com.jallalia.ftalk.util.UserNotDefinedException;

import org.jivesoftware.smack.XMPPException;

public abstract class CommonActivity extends ActivityGroup {

    private static final Logger log = Logger.getLogger(CommonActivity.class);

    public static final String XMPP_CONNECTION_BROADCAST = "XMPP_CONNECTION_BROADCAST";
    public static final String REFRESH_FRIEND_LIST = "REFRESH_FRIEND_LIST";

    /**
     * Static, so one value covers every subclass instance. The flag stays true from the moment the
     * dialog is built until a reconnect attempt finishes or Cancel is pressed, and while it is
     * true no other activity's onResume shows a second dialog.
     */
    public static AlertDialog alert;
    public static boolean disconnectedDialogShown = false;
    private XMPPConnectionReceiver connectionReceiver;

    /**
     * Created in onCreate on the main thread; LogoutRequestListener posts to it to get back onto
     * that thread.
     */
    private Handler mHandler;

    /**
     * Read by mUpdateTimeTask, which posts through timerHandler. A subclass must set timerHandler,
     * and set mStartTime as the timer origin, before posting the task.
     */
    protected long mStartTime = 0;
    protected Handler timerHandler;
    /**
     * Static, so calling notifyNeedUpdateUI in one activity sets the flag for whichever instance's
     * timer task runs next.
     */
    protected static boolean needUpdateUIOnTimer = false;
    private FTalkApplication fTalkApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        // This cast requires the manifest's application class to be FTalkApplication.
        fTalkApplication = (FTalkApplication) getApplication();
        // set close app field false because user stay in app.
        fTalkApplication.setShouldCloseApp(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // connectionReceiver is null when onResume did not register one (closing, redirected
            // to login, or disconnected). The catch also covers a failed unregister.
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
            // Nulling the field keeps a later onPause from unregistering the same receiver twice.
            connectionReceiver = null;
        } catch (Exception e) {
            Log.e("fTalk", "CommonActivity Error while unregistering receiver: " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        log.debug("onResume in activity=" + getClass());

        // check if should close App
        if (fTalkApplication.isShouldCloseApp()) {
            log.debug("Should close App in activity=" + getClass());
            finish();

        } else {
            // LoginActivity is exempt because it is where a user gets defined. getLogInuserInfo
            // throws UserNotDefinedException when no user is stored, and the return skips
            // registering a receiver for an activity that is finishing.
            if (!(this instanceof LoginActivity)) {
                try {
                    fTalkApplication.getLogInuserInfo();
                } catch (UserNotDefinedException e) {
                    log.debug("LoginUser not defined, finishing activity");
                    finish();
                    Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intentLogin);
                    return;
                }
            }
            // LoginActivity registers the receiver even while disconnected; other activities show
            // the reconnect dialog instead.
            if (RootService.isConnected() || (this instanceof LoginActivity)) {
                connectionReceiver = new XMPPConnectionReceiver();
                IntentFilter intentFilter = new IntentFilter(XMPP_CONNECTION_BROADCAST);
                registerReceiver(connectionReceiver, intentFilter);
            } else {
                showXMPPConnectionClosedDialog();
            }
        }
    }


    private class XMPPConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only logs the broadcast; it does not show a dialog itself.
            if (intent.getAction().equals(XMPP_CONNECTION_BROADCAST)) {
                log.debug("CommonActivity+Received XMPP_CONNECTION_BROADCAST. Show disconnected dialog");
            }
        }
    }

    /**
     * Builds an app-request dialog addressed to one friend's id. sendInvitationsToUsers below
     * leaves out the recipient and adds a filter instead, so the user chooses recipients in the
     * dialog.
     */
    public void sendInvitationToUser(Friend friend, Activity activity, Facebook.DialogListener dialog) {
        Bundle params = new Bundle();
        params.putString(FacebookCommunicationConstants.INVITATION_MESSAGE_KEY, getString(R.string.invitation_message));
        params.putString(FacebookCommunicationConstants.INVITATION_TO_FRIEND_KEY, friend.getId());
        params.putString(FacebookCommunicationConstants.INVITATION_TITLE_KEY, getString(R.string.invitation_title));
        fTalkApplication.getFacebook().dialog(activity, FacebookCommunicationConstants.INVITATION_METHOD_APPREQUEST, params, dialog);
    }

    public void sendInvitationsToUsers(Activity activity, Facebook.DialogListener dialog) {
        Bundle params = new Bundle();
        params.putString(FacebookCommunicationConstants.INVITATION_MESSAGE_KEY, getString(R.string.invitation_message));
        params.putString(FacebookCommunicationConstants.INVITATION_TITLE_KEY, getString(R.string.invitation_title));
        params.putString(FacebookCommunicationConstants.INVITATION_FILTER_KEY,
                FacebookCommunicationConstants.INVITATION_FILTER_VALUE);
        fTalkApplication.getFacebook().dialog(activity, FacebookCommunicationConstants.INVITATION_METHOD_APPREQUEST, params, dialog);
    }

    /**
     * Remove facebook session and close service
     */
    public void logOutAndCloseService() {
        // A server-side logout is sent only for a valid session, but the token and expiry are
        // cleared either way. SessionStore.save runs after that clearing, so the stored session
        // holds the emptied token.
        if (fTalkApplication.getFacebook().isSessionValid()) {
            SessionEvents.onLogoutBegin();
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(fTalkApplication.getFacebook());
            asyncRunner.logout(this, new LogoutRequestListener());
        }
        fTalkApplication.getFacebook().setAccessToken(null);
        fTalkApplication.getFacebook().setAccessExpires(0);

        if (isMyServiceRunning()) {
            stopService(new Intent(getApplicationContext(), RootService.class));
        }
        SessionStore.save(fTalkApplication.getFacebook(), getApplicationContext());
        // The connection is not disconnected while RootService is still trying to connect.
        if (RootService.getConnect() != null && !RootService.tryingToConnect) {
            RootService.getConnect().disconnect();
        }

        fTalkApplication.setNotReadMessages(0);
    }

    /**
     * Callback for logout from FB.
     */
    private class LogoutRequestListener extends BaseRequestListener {
        /**
         * onComplete arrives on the runner's background thread, so the logout event is posted
         * through mHandler.
         */
        public void onComplete(String response, final Object state) {
            // callback should be run in the original thread,
            // not the background thread
            mHandler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }

    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and RootService is matched by its
        // fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RootService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showXMPPConnectionClosedDialog() {
        if (!disconnectedDialogShown) {
            disconnectedDialogShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.connection_to_facebook_closed))
                    .setCancelable(false)
                    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // The reconnect runs only when a connection object exists and is not
                            // connected. connect() blocks on the network, so it runs on a new
                            // thread rather than the UI thread.
                            if (RootService.getConnect() != null && !RootService.getConnect().isConnected()) {
                                Thread thread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            RootService.getConnect().connect();
                                            // On success the flag is cleared so a later disconnect
                                            // can show the dialog again, and the service's
                                            // reconnect counter is reset to zero.
                                            CommonActivity.disconnectedDialogShown = false;
                                            RootService.reconnectCounter = 0l;
                                        } catch (XMPPException e) {
                                            Log.e("fTalk", "XMPPException " + e);
                                            e.printStackTrace();
                                            // The flag is cleared before the dialog is re-shown so
                                            // the guard in showXMPPConnectionClosedDialog lets it
                                            // through. runOnUiThread is used because dialogs must
                                            // be built on the UI thread.
                                            CommonActivity.disconnectedDialogShown = false;
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showXMPPConnectionClosedDialog();
                                                }
                                            });
                                        }
                                    }
                                };
                                thread.start();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Setting shouldCloseApp makes each activity in the back stack finish
                            // in its own onResume, which closes the app screen by screen.
                            fTalkApplication.setShouldCloseApp(true);
                            CommonActivity.disconnectedDialogShown = false;
                            finish();
                        }
                    })
                    .setTitle(R.string.oops);
            alert = builder.create();
            alert.setIcon(android.R.drawable.stat_sys_warning);

            // Showing a dialog on a finishing activity can fail with a window-token error; any
            // exception from show is swallowed.
            if (!isFinishing()) {
                // show dialog only if activity is not finishing
                try {
                    alert.show();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * On auth success the Facebook session is persisted, on auth failure a full logout runs, and
     * when logout finishes the stored session is cleared.
     */
    class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

        public void onAuthSucceed() {
            SessionStore.save(fTalkApplication.getFacebook(), getApplicationContext());
            log.debug("onAuthSucceed OK");

        }

        public void onAuthFail(String error) {
            logOutAndCloseService();
            log.debug("onAuthFail FAILED " + error);
        }

        public void onLogoutBegin() {
            log.debug("onLogoutBegin");
        }

        public void onLogoutFinish() {
            log.debug("onLogoutFinish");
            SessionStore.clear(getApplicationContext());
        }
    }

    /**
     * Sets the shared flag; the next tick of mUpdateTimeTask consumes it and calls updateUI once.
     */
    protected void notifyNeedUpdateUI() {
        needUpdateUIOnTimer = true;
    }

    protected abstract void handleOKResult(Message msg);

    /**
     * Method, which defines actions to be performed in case, when requested operation was finished with errors
     *
     * @param msg Message with information about error
     */
    protected abstract void handleFaildResult(Message msg);

    /**
     * Messages whose what is neither OK_RESULT nor FAILED_RESULT are ignored.
     */
    protected Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerConstants.OK_RESULT:
                    handleOKResult(msg);
                    break;
                case HandlerConstants.FAILED_RESULT:
                    handleFaildResult(msg);
                    break;
            }
        }
    };

    /**
     * A no-op by default; subclasses override it to refresh their views when mUpdateTimeTask
     * fires.
     */
    protected void updateUI() {

    }

    /**
     * Each run reschedules itself for the next whole second after mStartTime. For example, with
     * mStartTime=10000 and uptime 12500, millis is 2500, seconds is 2 and minutes is 0, so the
     * next run is at 10000+3*1000=13000. The flag is reset before updateUI is posted, so each
     * notify gives one refresh.
     */
    protected Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long start = mStartTime;
            long millis = SystemClock.uptimeMillis() - start;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            if (needUpdateUIOnTimer) {
                needUpdateUIOnTimer = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });

            }
            timerHandler.postAtTime(this, start + (((minutes * 60) + seconds + 1) * 1000));
        }
    };

    @Override
    public boolean onSearchRequested() {
        // Search opens only when the cached friend list is non-empty. It returns false in both
        // cases, so the system search UI never opens.
        if (TempVar.getFriends().size() != 0) {
            Intent intent = new Intent(this, SearchActivity.class);
            startActivity(intent);
        }

        return false;
    }

}
