/*
 * Startup step named "Load all images", recorded against the activity passed to its constructor.
 */
package com.amazon.myhabit.activity.steps;

import android.app.Activity;

public final class LoadAllImages extends ActivityLoadingStep {

    public LoadAllImages(Activity activityPerformingTheStep) {
        super(activityPerformingTheStep);
    }

    @Override
    public String name() {
        return "Load all images";
    }

}
