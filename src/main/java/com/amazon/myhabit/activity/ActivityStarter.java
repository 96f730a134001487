/*
 * Builds an Intent step by step through chained setters and launches it either as a plain start or
 * as a start for result, depending on which factory method created the starter. Each factory
 * creates the Intent and wraps the launching context or activity in a StartMode. The constructor
 * then checks its arguments and attaches the external event before any caller setter runs. Setters
 * change the one shared Intent and return the same starter, and start hands that Intent to the
 * StartMode.
 */
package com.amazon.myhabit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.amazon.myhabit.events.external.ExternalEvent;
import com.amazon.myhabit.validation.ArgumentsValidator;

import java.io.Serializable;

/**
 * Wrapper to help simplify the construction of the Intent for starting an Activity and allows for
 * option event to easily be registered.
 */
public class ActivityStarter {

    /**
     * Strategy for how the finished Intent is launched, so start stays the same for both launch
     * kinds.
     */
    private static interface StartMode {
        void start(Intent intent);
    }

    private static final class NormalStart implements StartMode {
        private final Context packageContext;

        NormalStart(Context packageContext) {
            this.packageContext = packageContext;
        }

        @Override
        public void start(Intent intent) {
            packageContext.startActivity(intent);
        }
    }

    private static final class StartForResult implements StartMode {
        private final Activity activity;
        /**
         * Handed back by Android to the calling activity's onActivityResult to identify this
         * launch.
         */
        private final int requestCode;

        StartForResult(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void start(Intent intent) {
            activity.startActivityForResult(intent, requestCode);
        }

    }

    private final Intent intent;
    private final StartMode startMode;
    private final ExternalEvent externalEvent;

    private ActivityStarter(StartMode startMode, Intent intent, ExternalEvent externalEvent) {
        ArgumentsValidator.areNotNull("startMode", startMode, "intent", intent, "externalEvent", externalEvent);
        this.intent = intent;
        this.startMode = startMode;
        this.externalEvent = externalEvent;
        if (externalEvent.isNotificationAction()) {
            // Notification actions only get a marker extra instead of the event itself.
            putExtra("placeholderForUserClickedOnNotification", true);
        } else {
            // Other events travel as a single-process object extra named externalEvent, under the
            // restrictions of ObjectAsExtraForSingleProcess.put.
            putForSingleProcessExtra("externalEvent", externalEvent);
        }
    }

    /**
     * Plain start of an explicit activity class from the given context.
     */
    public static ActivityStarter using(Context packageContext, Class<?> activityToStartClass, ExternalEvent externalEvent) {
        Intent activityLaunch = new Intent(packageContext, activityToStartClass);
        return new ActivityStarter(new NormalStart(packageContext), activityLaunch, externalEvent);
    }

    public static ActivityStarter forLauncher(Context context, ExternalEvent externalEvent) {
        // Uses the package's launch intent, so the app's launcher activity is started rather than
        // a named class.
        Intent activityLaunch = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        return new ActivityStarter(new NormalStart(context), activityLaunch, externalEvent);
    }

    /**
     * The given activity receives the result, matched by requestCode.
     */
    public static ActivityStarter usingForResult(Activity activity, int requestCode, Class<?> activityToStartClass, ExternalEvent externalEvent) {
        Intent activityLaunch = new Intent(activity, activityToStartClass);
        return new ActivityStarter(new StartForResult(activity, requestCode), activityLaunch, externalEvent);
    }

    public ActivityStarter setFlags(int flags) {
        // Replaces every flag already on the Intent, whereas addFlags below ORs the new flags into
        // the existing ones.
        intent.setFlags(flags);
        return this;
    }

    public ActivityStarter addFlags(int flags) {
        intent.addFlags(flags);
        return this;
    }

    public ActivityStarter putExtra(String name, int value) {
        intent.putExtra(name, value);
        return this;
    }

    public ActivityStarter putExtra(String name, boolean value) {
        intent.putExtra(name, value);
        return this;
    }

    public ActivityStarter putExtra(String name, String value) {
        intent.putExtra(name, value);
        return this;
    }

    public ActivityStarter putExtra(String name, Parcelable value) {
        intent.putExtra(name, value);
        return this;
    }

    public ActivityStarter putExtra(String name, Serializable value) {
        intent.putExtra(name, value);
        return this;
    }

    /**
     * See {@link ObjectAsExtraForSingleProcess#put} for restrictions.
     */
    public ActivityStarter putForSingleProcessExtra(String name, Object value) {
        ObjectAsExtraForSingleProcess.put(intent, name, value);
        return this;
    }

    /**
     * Starts the created Activity using the Intent created in the Constructor.
     */
    public void start() {
        // Each call launches the same Intent object, including any changes made since the previous
        // call.
        startMode.start(intent);
    }

    /**
     * Sets the Intent's flags to {@link Intent#FLAG_ACTIVITY_CLEAR_TOP}, replacing any flags set before.
     * Makes it so if there is an instance of the activity somewhere on the screen it is brought to the top rather than
     * starting a new instance.
     */
    public ActivityStarter setClearTop() {
        return setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public Intent getIntent() {
        // Returns the Intent held by this starter rather than a copy, so edits made to it change
        // what start launches.
        return intent;
    }

    public ActivityStarter setAction(String actionName) {
        intent.setAction(actionName);
        return this;
    }

    public ActivityStarter setData(Uri data) {
        intent.setData(data);
        return this;
    }
}
