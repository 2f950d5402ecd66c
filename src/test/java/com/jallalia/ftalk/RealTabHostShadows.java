package com.jallalia.ftalk;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabHost / ShadowTabSpec / ShadowActivityGroup replace the real
 * TabHost logic (addTab only records the spec; no child activity is started). These empty shadows
 * take their place, so every TabHost / TabSpec / ActivityGroup method runs the real framework code.
 */
public final class RealTabHostShadows {
    private RealTabHostShadows() {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    @SuppressWarnings("deprecation")
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * LocalActivityManager.startActivity -> ActivityThread.performLaunchActivity asks this (API 34+)
     * with ActivityThread.mSystemContext (null under Robolectric), then IPackageManager
     * .getSdkSandboxPackageName(), which Robolectric's package manager proxy doesn't support.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false, minSdk = 34)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
