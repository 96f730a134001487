package com.amazon.myhabit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

import java.io.File;

/**
 * Robolectric with the backend replacement running in the same JVM: the backend is loaded once,
 * outside the app's sandboxes, and started before the first test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public static final int BACKEND_PORT = 18443;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            BackendServer.start(BACKEND_PORT, new File("target/backend-tls"));
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend").build();
    }
}
