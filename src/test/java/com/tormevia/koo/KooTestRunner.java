package com.tormevia.koo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the backend stand-in and its broker kept outside the Android sandbox:
 * they are started once for the whole JVM and shared by every sandbox.
 */
public class KooTestRunner extends RobolectricTestRunner {
    public KooTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.tormevia.koo.backend")
                .doNotAcquirePackage("com.google.gson")
                .doNotAcquirePackage("org.apache.activemq")
                .doNotAcquirePackage("com.sun.net.httpserver")
                .build();
    }
}
