package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK class Facebook, talking to the local replacement of
 * Facebook's servers at the base URL in the system property "facebook.stub.url". authorize and
 * dialog stand in for Facebook's web dialogs: they show no page, ask the replacement on a
 * background thread and report its answer to the listener on the main thread (onComplete then
 * onDismiss, as the dialog closes; or onFacebookError / onError).
 */
public class Facebook {

    private final String mAppId;
    private volatile String mAccessToken = null;
    private volatile long mAccessExpires = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, -1, listener);
    }

    /**
     * Signs in through the replacement's login; on success the session holds its token and expiry
     * and listener.onComplete gets access_token and expires_in.
     */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        Bundle params = new Bundle();
        params.putString("client_id", mAppId);
        params.putString("scope", TextUtils.join(",", permissions));
        ask("login", params, listener);
    }

    /**
     * No activity is started by authorize, so there is no result to take.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Opens the dialog action (apprequests, feed) at the replacement; listener.onComplete gets the
     * values the dialog returns (request and to[0], to[1], ... or post_id).
     */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle params = new Bundle(parameters);
        params.putString("app_id", mAppId);
        if (isSessionValid()) {
            params.putString("access_token", mAccessToken);
        }
        ask("dialog/" + action, params, listener);
    }

    private void ask(final String path, final Bundle params, final DialogListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject json = Util.parseJson(Util.openUrl(url(path), "GET", params));
                    final Bundle values = new Bundle();
                    for (Iterator<?> keys = json.keys(); keys.hasNext();) {
                        String key = (String) keys.next();
                        values.putString(key, json.getString(key));
                    }
                    report(new Runnable() {
                        public void run() {
                            if (values.containsKey("access_token")) {
                                setAccessToken(values.getString("access_token"));
                                String expiresIn = values.getString("expires_in");
                                setAccessExpires("0".equals(expiresIn) ? 0
                                        : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
                            }
                            listener.onComplete(values);
                            listener.onDismiss();
                        }
                    });
                } catch (final FacebookError e) {
                    report(new Runnable() {
                        public void run() {
                            listener.onFacebookError(e);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    report(new Runnable() {
                        public void run() {
                            listener.onError(new DialogError(e.toString()));
                        }
                    });
                }
            }
        }.start();
    }

    private void report(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * REST call: the method is the "method" parameter, e.g. fql.query.
     */
    public String request(Bundle parameters) throws MalformedURLException, IOException {
        return request(null, parameters, "GET");
    }

    /**
     * Graph call on graphPath, or a REST call when graphPath is null; returns the answer's body.
     */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws MalformedURLException, IOException {
        params.putString("format", "json");
        if (isSessionValid()) {
            params.putString("access_token", mAccessToken);
        }
        return Util.openUrl(url(graphPath != null ? graphPath : "restserver.php"), httpMethod, params);
    }

    /**
     * REST auth.expireSession for token; clears the session if it still holds that token.
     */
    String expireSession(String token) throws IOException {
        Bundle params = new Bundle();
        params.putString("method", "auth.expireSession");
        params.putString("format", "json");
        params.putString("access_token", token);
        String response = Util.openUrl(url("restserver.php"), "POST", params);
        if (token != null && token.equals(mAccessToken)) {
            setAccessToken(null);
            setAccessExpires(0);
        }
        return response;
    }

    private static String url(String path) {
        return System.getProperty("facebook.stub.url") + path;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    /**
     * Callback of authorize and dialog, called on the main thread.
     */
    public static interface DialogListener {

        public void onComplete(Bundle values);

        public void onFacebookError(FacebookError e);

        public void onError(DialogError e);

        public void onCancel();

        public void onDismiss();
    }
}
