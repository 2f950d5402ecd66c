package com.jallalia.ftalk;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 35 carries 22 stray org.apache.http classes (conn.ssl.SSLSocketFactory, params.*,
 * conn.scheme.SocketFactory, ...). Robolectric's sandbox looks in android-all first, and https
 * through httpclient 4.5's DefaultHttpClient then dies with IncompatibleClassChangeError.
 * Here org.apache.http.* is left to the JVM's class path, where httpclient/httpcore come before
 * android-all (pom order). Use this runner on EVERY Robolectric test class: sandboxes are cached
 * by a key that ignores doNotAcquirePackage, so mixing runners makes the result order-dependent.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
