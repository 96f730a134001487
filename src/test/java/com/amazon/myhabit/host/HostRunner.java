package com.amazon.myhabit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. Like Android's runtime, it has a default handler for uncaught
 * exceptions (it reports them), which the app's own crash handler hands each crash on to. The app's
 * classes run on the device's clock, as on Android (see {@link WorldClock}).
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                error.printStackTrace();
            });
        }
    }

    /**
     * The app's classes run on the device's clock, as on Android; the web engine's HTML parser and
     * JavaScript engine are plain Java, left out of the sandbox.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.amazon.myhabit").addInstrumentedPackage("com.amazon.buyvip")
                .doNotInstrumentPackage("com.amazon.myhabit.host")
                .doNotAcquirePackage("org.jsoup").doNotAcquirePackage("org.mozilla.javascript").build();
    }
}
