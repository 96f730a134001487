package com.amazon.myhabit.android.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;

/**
 * Helps to detect overall device's physical screen size
 */

public enum ScreenSize {
    Small(Configuration.SCREENLAYOUT_SIZE_SMALL),

    Normal(Configuration.SCREENLAYOUT_SIZE_NORMAL),

    Large(Configuration.SCREENLAYOUT_SIZE_LARGE),

    ExtraLarge(Configuration.SCREENLAYOUT_SIZE_XLARGE),

    /**
     * Placeholder for an unknown screen size
     */
    Unknown(0);

    private static HashMap<Integer, ScreenSize> intToScreenSizesMapping = new HashMap<Integer, ScreenSize>();

    static {
        for (ScreenSize screenSize : ScreenSize.values()) {
            intToScreenSizesMapping.put(screenSize.getIntValue(), screenSize);
        }
    }

    private final int intValue;

    ScreenSize(int intValue) {
        this.intValue = intValue;
    }

    private int getIntValue() {
        return intValue;
    }

    /**
     * Detects the device's current screen size.
     * 
     * @param context
     *            context to check device's screen layout configuration
     * @return identified screen size
     */
    public static ScreenSize getCurrent(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the other layout flags.
        int screenSizeIntValue = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        ScreenSize screenSize = intToScreenSizesMapping.get(screenSizeIntValue);
        if (screenSize == null) {
            screenSize = Unknown;
        }

        return screenSize;
    }
}
