package com.jallalia.ftalk.util;

import java.lang.reflect.Field;

/**
 * Robolectric instantiates "Test" + the manifest's application class name when such a class is on
 * the test class path. ACRA 4.4.0 keeps static state and throws "ACRA#init called more than once"
 * when Robolectric creates a fresh Application for the next test in the same sandbox, so reset it.
 */
public class TestFTalkApplication extends FTalkApplication {
    @Override
    public void onCreate() {
        try {
            Field f = org.acra.ACRA.class.getDeclaredField("mApplication");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
