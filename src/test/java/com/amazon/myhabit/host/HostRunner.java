/*
 * Runs the app's tests under Robolectric with three changes to its defaults. The constructor
 * injects OneMethodInstrumentor in place of the stock ClassInstrumentor, so every class
 * Robolectric rewrites passes through it. It also installs a process-wide fallback for uncaught
 * exceptions. createClassLoaderConfig is then asked once per test method which packages the
 * sandbox rewrites, which it loads without rewriting, and which it leaves to the outer class
 * loader.
 */
package com.amazon.myhabit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.objectweb.asm.tree.MethodNode;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MutableClass;

/**
 * Robolectric as the app's host. Like Android's runtime, it has a default handler for uncaught
 * exceptions (it reports them), which the app's own crash handler hands each crash on to. The app's
 * classes run on the device's clock, as on Android (see {@link WorldClock}).
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector().bind(ClassInstrumentor.class, OneMethodInstrumentor.class).build());
        // The handler is installed only when none is set yet, so a handler set earlier in the same
        // JVM is kept. On a crash it prints the thread name, then the stack trace.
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
        // Building on the superclass's configuration keeps Robolectric's own defaults. The host
        // package is loaded in the sandbox but not rewritten. The jsoup and Rhino packages come
        // from the outer class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedPackage("com.amazon.myhabit").addInstrumentedPackage("com.amazon.buyvip")
                .doNotInstrumentPackage("com.amazon.myhabit.host")
                .doNotAcquirePackage("org.jsoup").doNotAcquirePackage("org.mozilla.javascript").build();
    }

    /**
     * Robolectric moves each instrumented method's body to a renamed copy and calls it from a method
     * of the old name, the annotations on both. On Android the class has the one method: only it
     * keeps them, so the app's event bus, which calls every method marked as a handler, calls it once.
     */
    public static class OneMethodInstrumentor extends ClassInstrumentor {
        @Override
        protected void instrumentNormalMethod(MutableClass mutableClass, MethodNode method) {
            super.instrumentNormalMethod(mutableClass, method);
            // Runs after super has rewritten the method, so it clears the annotations on the node
            // as super left it. The other method of the pair keeps its own annotations.
            method.visibleAnnotations = null;
        }
    }
}
