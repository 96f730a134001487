package com.amazon.myhabit.activity;

import com.amazon.quarterdeck.R;

/**
 * Shows the splash screen on an activity when it is the first start from the OS.
 */
public class ApplicationEntryPoint {
    public boolean showSplashScreenIfEntryPoint(BaseActivity activity) {
        boolean showSplashScreen;

        // The splash layout is shown only on the first start from the OS; otherwise the content
        // view is not changed.
        if (activity.getTriggeringEvent().isFirstStartFromOS()) {
            activity.setContentView(R.layout.splash_screen_layout);
            showSplashScreen = true;
        } else {
            showSplashScreen = false;
        }

        return showSplashScreen;
    }
}
