package com.facebook.android;

/**
 * Listener that should be notified in case of checking FB permission results are ready
 */
public interface FacebookPermissionsListener {

    /**
     * Called when every required permission has been granted.
     */
    void allFbPermissionsIsAccepted();

    /**
     * Called when some permissions are declined
     *
     * @param num number of declined permissions
     */
    void fbPermissionsAreDeclined(int num);
}
