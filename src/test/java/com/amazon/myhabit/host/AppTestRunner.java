/*
 * Runs every test in Robolectric while a backend server runs in the same JVM: the constructor
 * starts it before any test of the class, the class loader config keeps its package out of the
 * per-test sandboxes so one server serves them all, and an optional Build annotation swaps the
 * packed resources for another build's.
 */
package com.amazon.myhabit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.backend.BackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Properties;

/**
 * Robolectric with the backend replacement running in the same JVM: the backend is loaded once,
 * outside the app's sandboxes, and started before the first test.
 */
public class AppTestRunner extends HostRunner {

    /**
     * The port the backend listens on, shared by every test class of this JVM.
     */
    public static final int BACKEND_PORT = 18443;

    /**
     * The test class runs the app as another build makes it (README: "debug", "multimarketplace"):
     * with the resources that aapt packed with that build's overlay, target/resources-NAME.ap_.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Build {
        /**
         * The build's name, inserted into the resource file name.
         */
        String value();
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // Any failure to start the backend is reported by JUnit as the test class failing to
            // initialise, so no test runs without it.
            backend();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /** The backend replacement of this JVM, started on first use. */
    public static BackendServer backend() throws IOException {
        // The server's TLS files are read from target/backend-tls.
        return BackendServer.start(BACKEND_PORT, new File("target/backend-tls"));
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = super.getBuildSystemApiProperties();
        // Without the annotation the build system's properties are used unchanged.
        Build build = getTestClass().getAnnotation(Build.class);
        if (build == null) {
            return properties;
        }
        // A copy is changed, leaving the properties returned by the superclass as they were.
        Properties other = new Properties();
        other.putAll(properties);
        // Example: with @Build("debug"), a path ending in resources.ap_ becomes one ending in
        // resources-debug.ap_.
        other.setProperty("android_resource_apk",
                properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-" + build.value() + ".ap_"));
        return other;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Classes of stubs.backend are loaded by the ordinary class loader rather than each
        // sandbox's, so the server started in the constructor is the same object every test
        // reaches.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.backend").build();
    }
}
