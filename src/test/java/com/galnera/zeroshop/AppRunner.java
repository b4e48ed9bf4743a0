package com.galnera.zeroshop;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves the backend replacement (package backend) outside the sandbox, so one server and
 * one state serve every test class in the JVM; Gson, which it shares with the tests, stays outside too.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Unacquired packages load once through the JVM's own loader rather than anew per sandbox.
        // That keeps one backend, and one Gson beside it, for all tests.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend").doNotAcquirePackage("com.google.gson").build();
    }
}
