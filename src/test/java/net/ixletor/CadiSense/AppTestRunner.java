package net.ixletor.CadiSense;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that does not acquire org.apache.http.*: the sandbox class loader always
 * prefers android-all's bytes, and android-all 15 contains an old, partial org.apache.http
 * (e.g. conn.ssl.SSLSocketFactory not implementing SchemeSocketFactory), which breaks
 * httpclient 4.5.x's DefaultHttpClient for https.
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
