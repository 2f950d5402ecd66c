package com.facebook.android;

import android.os.AsyncTask;
import android.os.Bundle;

import com.jallalia.ftalk.R;
import com.jallalia.ftalk.util.FTalkApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper task class that checks which of the required permissions have not been granted
 */
public class FacebookPermissionsChecker extends AsyncTask<Object, Object, Set<String>> {
    private FacebookPermissionsListener listener;
    private final static int SESSION_IS_NOT_VALID = -1;

    /**
     * Default constructor for the class
     *
     * @param listener instance of {@link FacebookPermissionsListener} that should be called when
     *                 result of check is ready
     */
    public FacebookPermissionsChecker(FacebookPermissionsListener listener) {
        this.listener = listener;
    }

    @Override
    protected Set<String> doInBackground(Object... params) {
        // Stays null when no permissions are configured or the session is invalid, which
        // onPostExecute reports as SESSION_IS_NOT_VALID rather than as a count.
        Set<String> permissionsToDecline = null;

        // Requiring a non-empty array here keeps the [0] access below in bounds.
        if (FTalkApplication.getInstance().getResources().getStringArray(R.array.permission) != null &&
                FTalkApplication.getInstance().getResources().getStringArray(R.array.permission).length != 0
                && FTalkApplication.getInstance().getFacebook().isSessionValid()) {
            //init hash set with set of the permissions that are needed for the app
            permissionsToDecline = new HashSet<String>(Arrays.asList(FTalkApplication.getInstance().getResources().getStringArray(R.array.permission)));

            if (FTalkApplication.getInstance().getFacebook().isSessionValid()) {
                Bundle parameters = new Bundle();

                StringBuilder permissionsString = new StringBuilder();
                // Joins the names with commas, so {"a", "b"} becomes "a,b" and the query selects
                // one column per required permission.
                permissionsString.append(FTalkApplication.getInstance().getResources().getStringArray(R.array.permission)[0]);

                for (int i = 1; i < FTalkApplication.getInstance().getResources().getStringArray(R.array.permission).length; i++) {
                    permissionsString.append(',').append(FTalkApplication.getInstance().getResources().getStringArray(R.array.permission)[i]);
                }

                parameters.putString("query", String.format("SELECT %s FROM permissions WHERE uid = me()",
                        permissionsString.toString()));
                parameters.putString("method", "fql.query");

                try {
                    String result = FTalkApplication.getInstance().getFacebook().request(null, parameters, "POST");
                    JSONArray array;

                    try {
                        array = new JSONArray(result);
                        JSONObject json = null;

                        //loop through the returned permissions and remove the granted ones
                        for (int i = 0; i < array.length(); i++) {
                            json = array.getJSONObject(i);

                            if (json != null) {
                                Iterator<?> keys = json.keys();

                                while (keys.hasNext()) {
                                    String key = (String) keys.next();

                                    // Any non-zero value counts as granted; keys whose value is 0
                                    // stay in the set and count as declined.
                                    if (json.getInt(key) != 0) {
                                        permissionsToDecline.remove(key);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse or I/O failure the set is returned as reduced so far, so
                        // permissions not yet confirmed are reported as declined.
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return permissionsToDecline;
    }

    @Override
    protected void onPostExecute(Set<String> s) {
        // A null set means no check ran, which is reported as SESSION_IS_NOT_VALID; an empty set
        // means every permission was granted.
        if (s != null) {
            if (s.isEmpty()) {
                listener.allFbPermissionsIsAccepted();
            } else {
                listener.fbPermissionsAreDeclined(s.size());
            }
        } else {
            listener.fbPermissionsAreDeclined(SESSION_IS_NOT_VALID);
        }
        super.onPostExecute(s);
    }

}
