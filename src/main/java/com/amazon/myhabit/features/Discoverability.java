/*
 * Decides whether to show a feature's hint as a toast, and remembers each feature's hint state in
 * a private preferences file. A stored string is parsed into one of three state objects, and that
 * object decides whether the hint shows now. Showing the hint stores the current time, so it can
 * appear again only after more than a day. featureDiscovered stores a marker that silences the
 * hint for good. One lazily created instance owns the preferences handle for the whole process.
 */
package com.amazon.myhabit.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.utils.DateUtil;
import com.amazon.myhabit.utils.StringUtil;

import java.util.Date;

public class Discoverability {

    /**
     * Stored value meaning the feature was discovered; parseValue reads any other stored value as
     * a UTC timestamp.
     */
    public static final String ALREADY_DISCOVERED_STATE = "alreadyDiscovered";

    /**
     * Versioned name of the shared preferences file holding the discoverability states.
     */
    private static final String filenameInStorage = "discoverability.v1";

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static Discoverability singleInstance;

    public SharedPreferences sharedPreferences;

    // region Singleton

    public static Discoverability getInstance(final Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building an instance.
        if (Discoverability.singleInstance == null) {
            synchronized (Discoverability.class) {
                if (Discoverability.singleInstance == null) {
                    Discoverability.singleInstance = new Discoverability(context);
                }
            }
        }

        return Discoverability.singleInstance;
    }

    // endregion Singleton

    Date getCurrentDate() {
        // Supplies the timestamp for every new FeatureHintWasShown.
        return new Date();
    }

    // region Constructor

    private Discoverability(final Context context) {
        super();
        this.sharedPreferences = context.getSharedPreferences(filenameInStorage, Context.MODE_PRIVATE);
    }

    // endregion Constructor

    // region Action

    public void showHintIfAppropriate(final Context context, final Feature feature, final int hintResId) {
        // The key is the enum constant's name, so renaming a constant leaves its stored state
        // under the old key.
        final String rawValue = this.sharedPreferences.getString(feature.name(), null);
        // A missing key means the hint was never shown, so the first call for a feature always
        // shows it.
        final FeatureDiscoverabilityState currentState = (rawValue != null) ? parseValue(rawValue)
                : new FeatureHasNeverBeenShown();

        currentState.showHintIfAppropriate(context, feature, hintResId);
    }

    public void featureDiscovered(final Feature feature) {
        this.put(feature, new FeatureWasDiscovered());
    }

    // endregion Action

    // region Helpers

    private void showHint(final Context context, final Feature feature, final int hintResId) {

        this.showToast(context, hintResId);

        // Stores the current time, which restarts the one-day wait before the hint can show again.
        this.put(feature, new FeatureHintWasShown());
    }

    void showToast(final Context context, final int hintResId) {
        final Toast toast = Toast.makeText(context, StringUtil.getDisplayString(hintResId), Toast.LENGTH_LONG);
        toast.show();
    }

    public void resetAll() {
        // Clears every feature's state, so each hint becomes eligible again on its next request.
        this.sharedPreferences.edit().clear().commit();
    }

    private void put(final Feature feature, final FeatureDiscoverabilityState state) {
        // commit writes synchronously; the stored text is whatever the state's stringified
        // returns.
        this.sharedPreferences.edit().putString(feature.name(), state.stringified()).commit();
    }

    FeatureDiscoverabilityState parseValue(final String rawValue) {
        FeatureDiscoverabilityState result;
        // "alreadyDiscovered" becomes the discovered state, and a UTC date string becomes a
        // hint-shown state at that time. Anything that fails to parse is reported and treated as
        // never shown, so the hint appears again.
        if (ALREADY_DISCOVERED_STATE.equals(rawValue)) {
            result = new FeatureWasDiscovered();
        }
        else {
            try {
                result = new FeatureHintWasShown(DateUtil.parseUTC(rawValue));
            }
            catch (Exception parseUtcException) {
                ApplicationEx
                        .getCurrent()
                        .shouldNotHappen(
                                "Couldn't parse a FeatureDiscoverabilityState: %s because %s",
                                rawValue,
                                parseUtcException.getMessage());
                result = new FeatureHasNeverBeenShown();
            }
        }
        return result;
    }

    boolean isTimeMoreThanOneDayAgo(final Date time) {
        // The comparison is strict, so a hint shown exactly one day ago is still too recent.
        return Milliseconds.since(time).greaterThan(Milliseconds.oneDay());
    }

    // endregion Helpers

    // region Sub-types

    static abstract class FeatureDiscoverabilityState {
        /**
         * Each state decides here whether the hint appears now, and may record a new state.
         */
        public abstract void showHintIfAppropriate(final Context context, final Feature feature, final int hintResId);

        public abstract String stringified();
    }

    /**
     * Inner class, because showing the hint needs the enclosing instance.
     */
    final class FeatureHasNeverBeenShown extends FeatureDiscoverabilityState {
        @Override
        public void showHintIfAppropriate(final Context context, final Feature feature, final int hintResId) {
            Discoverability.this.showHint(context, feature, hintResId);
        }

        @Override
        public String stringified() {
            // This state only stands in for a missing key. If it is ever stored, it is reported
            // and saved as discovered, which suppresses the hint from then on.
            ApplicationEx.getCurrent().shouldNotHappen("Disoverability.stringifyValue: Couldn't parse state: %s", this);
            return ALREADY_DISCOVERED_STATE;
        }
    }

    /**
     * Needs no enclosing instance; once stored, it never shows the hint again.
     */
    static final class FeatureWasDiscovered extends FeatureDiscoverabilityState {

        @Override
        public void showHintIfAppropriate(Context context, Feature feature, int hintResId) {
            // no-op by design
        }

        @Override
        public String stringified() {
            return ALREADY_DISCOVERED_STATE;
        }
    }

    /**
     * Remembers when the hint was last shown and shows it again only once more than a day has
     * passed since then.
     */
    final class FeatureHintWasShown extends FeatureDiscoverabilityState {

        private final Date lastTimeHintWasShown;

        public FeatureHintWasShown(final Date lastTimeHintWasShown) {
            super();

            this.lastTimeHintWasShown = lastTimeHintWasShown;
        }

        public Date getLastTimeHintWasShown() {
            return this.lastTimeHintWasShown;
        }

        public FeatureHintWasShown() {
            // The no-argument form stamps the date from the enclosing instance's getCurrentDate.
            this(Discoverability.this.getCurrentDate());
        }

        @Override
        public void showHintIfAppropriate(Context context, Feature feature, int hintResId) {
            if (Discoverability.this.isTimeMoreThanOneDayAgo(this.lastTimeHintWasShown)) {
                Discoverability.this.showHint(context, feature, hintResId);
            }
        }

        @Override
        public String stringified() {
            // Produces the UTC text that parseValue reads back with DateUtil.parseUTC.
            return DateUtil.stringifyAsUTC((this.getLastTimeHintWasShown()));
        }
    }

    // endregion Sub-types

}
