/*
 * Startup step named "Load product alternate images", recorded against the activity passed to its
 * constructor, with base-class equality.
 */
package com.amazon.myhabit.activity.steps;

import android.app.Activity;

public final class LoadProductAlternateImages extends ActivityLoadingStep {

    public LoadProductAlternateImages(Activity activityPerformingTheStep) {
        super(activityPerformingTheStep);
    }

    @Override
    public String name() {
        return "Load product alternate images";
    }

}
