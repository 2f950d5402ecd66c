package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK class DialogError, talking to the local replacement of
 * Facebook's servers: a dialog (authorize or dialog) that could not reach the replacement or read
 * its answer. A Throwable that is not an Exception.
 */
public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
