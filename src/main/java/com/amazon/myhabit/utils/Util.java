/*
 * Static helpers with no shared state: generic collection factories, null-tolerant equals and
 * hashCode, and device queries that read the build manufacturer, the screen size class, and the
 * default display's rotation and metrics. getDisplayWidth combines isTablet with the rotation to
 * pick a pixel dimension, and getDisplayWidthInDP divides that value by the density.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Small helpers for collections, null-safe comparison and the device (form factor and display
 * width). The display helpers follow com.amazon.buyvip.BaseActivity, for any Context.
 */
public final class Util {

    private Util() {
    }

    /**
     * Lets the key and value types be inferred from the assignment.
     */
    public static <K, V> HashMap<K, V> makeHashMap() {
        return new HashMap<K, V>();
    }

    /**
     * Returns a new set with the elements, so the original can change while the copy is iterated.
     */
    public static <T> Set<T> copySet(Collection<T> elements) {
        return new HashSet<T>(elements);
    }

    /**
     * A set backed by the given empty map, e.g. a WeakHashMap for a set of weakly held listeners.
     */
    public static <T> Set<T> newSetFromMap(Map<T, Boolean> map) {
        return Collections.newSetFromMap(map);
    }

    /**
     * Two nulls are equal; a null is never equal to a non-null.
     */
    public static boolean safeEquals(Object first, Object second) {
        // Only the first object's equals is consulted, so the result follows that class's idea of
        // equality.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * A null hashes to 0.
     */
    public static int safeHashCode(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * True on Amazon's own devices.
     */
    public static boolean isKindleFire() {
        // The literal is the receiver, so a null manufacturer gives false instead of an exception.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * LARGE and XLARGE screens count as tablet.
     */
    public static boolean isTablet(Context context) {
        // The size values are ordered from small to xlarge, so one comparison covers both large
        // classes; an undefined size is 0 and counts as a phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getDisplayWidthInDP(Context context) {
        // For example, 1080 pixels at density 3 give 360.
        return getDisplayWidth(context) / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The width in pixels the screen has in portrait: a rotated phone, or a tablet at 0 or 180
     * degrees, reports the height instead.
     */
    public static int getDisplayWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int rotation = display.getRotation();
        // A phone turned 90 degrees gives false != true, which picks heightPixels; a tablet at 90
        // degrees gives true != true, which picks widthPixels.
        boolean quarterTurn = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        // A phone is portrait at 0 and 180 degrees, a tablet at 90 and 270.
        return isTablet(context) != quarterTurn ? metrics.heightPixels : metrics.widthPixels;
    }
}
