package com.amazon.myhabit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

import java.io.File;
import java.io.IOException;

/**
 * Robolectric with the backend replacement running in the same JVM: the backend is loaded once,
 * outside the app's sandboxes, and started before the first test.
 */
public class AppTestRunner extends HostRunner {

    public static final int BACKEND_PORT = 18443;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            backend();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** The backend replacement of this JVM, started on first use. */
    public static BackendServer backend() throws IOException {
        return BackendServer.start(BACKEND_PORT, new File("target/backend-tls"));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend").build();
    }
}
