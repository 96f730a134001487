/*
 * Static helpers that attach a model to an ActivityStarter as a single-process extra, under the
 * key that ActivityWithModel reads back on creation.
 */
package com.amazon.myhabit.activity;

import android.app.Activity;
import android.content.Context;

import com.amazon.myhabit.events.external.ExternalEvent;

import java.io.Serializable;

/**
 * Use this class to start an Activity that receives a model, such as an {@link ActivityWithModel}.
 */
public final class ActivityWithModelStarter {
    public static ActivityStarter starter(Context context, Class<?> activityToStartClass, Serializable model, ExternalEvent externalEvent) {
        // Returns the starter without starting it, so callers can add flags or extras and then
        // call start themselves.
        return ActivityStarter.using(context, activityToStartClass, externalEvent)
                .putForSingleProcessExtra(ActivityWithModel.MODEL_EXTRA_FOR_SINGLE_PROCESS_KEY, model);
    }

    public static void start(Context context, Class<?> activityToStartClass, Serializable model, ExternalEvent externalEvent) {
        starter(context, activityToStartClass, model, externalEvent).start();
    }

    public static void startForResult(Activity activity, int requestCode, Class<?> activityToStartClass, Serializable model, ExternalEvent externalEvent) {
        // Same as starter but launched for result, so the calling activity gets the outcome under
        // requestCode.
        ActivityStarter.usingForResult(activity, requestCode, activityToStartClass, externalEvent)
                .putForSingleProcessExtra(ActivityWithModel.MODEL_EXTRA_FOR_SINGLE_PROCESS_KEY, model)
                .start();
    }
}
