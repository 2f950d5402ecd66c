package com.facebook.android;

/**
 * Stand-in for the Facebook Android SDK class FacebookError, talking to the local replacement of
 * Facebook's servers: an error answer of the replacement. A Throwable that is not an Exception,
 * so a catch of Exception does not take it.
 */
public class FacebookError extends Throwable {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
