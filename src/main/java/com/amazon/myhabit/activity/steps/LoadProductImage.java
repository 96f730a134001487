/*
 * Startup step named "Load product image", recorded against the activity passed to its
 * constructor.
 */
package com.amazon.myhabit.activity.steps;

import android.app.Activity;

public final class LoadProductImage extends ActivityLoadingStep {

    public LoadProductImage(Activity activityPerformingTheStep) {
        super(activityPerformingTheStep);
    }

    @Override
    public String name() {
        return "Load product image";
    }

}
