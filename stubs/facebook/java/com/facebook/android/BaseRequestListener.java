package com.facebook.android;

import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the Facebook Android SDK sample class BaseRequestListener, talking to the local
 * replacement of Facebook's servers: a RequestListener that only logs failures, so a subclass
 * writes onComplete alone.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    public void onIOException(IOException e, Object state) {
        Log.e("Facebook", "Request failed: " + e);
    }
}
