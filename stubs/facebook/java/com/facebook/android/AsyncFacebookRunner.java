package com.facebook.android;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Facebook Android SDK class AsyncFacebookRunner, talking to the local replacement
 * of Facebook's servers: runs a Facebook call on a new thread and reports to a RequestListener on
 * that thread.
 */
public class AsyncFacebookRunner {

    private final Facebook fb;

    public AsyncFacebookRunner(Facebook fb) {
        this.fb = fb;
    }

    /**
     * Asks the replacement to expire the session's token, then clears the session. The token is
     * read here, on the caller's thread, because callers clear it right after this call.
     */
    public void logout(final Context context, final RequestListener listener) {
        final String token = fb.getAccessToken();
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(fb.expireSession(token), null);
                } catch (IOException e) {
                    listener.onIOException(e, null);
                }
            }
        }.start();
    }

    /**
     * Callback of a call run by AsyncFacebookRunner, called on the call's thread.
     */
    public static interface RequestListener {

        /** The call succeeded; response is the body the replacement answered. */
        public void onComplete(String response, Object state);

        /** The replacement could not be reached or read. */
        public void onIOException(IOException e, Object state);
    }
}
