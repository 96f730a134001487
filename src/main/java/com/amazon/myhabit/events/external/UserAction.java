/*
 * An external event that pairs a Kind, which tells where the action came from, with a timestamp
 * and a stopwatch. The constructors are private, so instances come only from static factories such
 * as actionIn, actionInOS or ofKind. The per-kind checks delegate to the Kind, whose defaults all
 * answer false; each subclass overrides only the checks that apply to it. putInIntent carries an
 * event to another activity through an Intent.
 */
package com.amazon.myhabit.events.external;

import android.app.Activity;
import android.content.Intent;

import com.amazon.myhabit.activity.ObjectAsExtraForSingleProcess;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.time.StopWatch;

public class UserAction implements ExternalEvent {
    private final Kind kind;
    private final StopWatch stopWatchSinceUserActionStarted;
    private final Milliseconds timeSinceEpochOf1970;
    public static final String EXTERNAL_EVENT_EXTRA_KEY = "externalEvent";

    /**
     * Records the current time and a new stopwatch for the new action.
     */
    private UserAction(Kind userAction) {
        this(userAction, Milliseconds.currentTime(), new StopWatch());
    }

    private UserAction(Kind userAction, Milliseconds timeSinceEpochOf1970, StopWatch stopWatchSinceUserActionStarted) {
        this.kind = userAction;
        this.timeSinceEpochOf1970 = timeSinceEpochOf1970;
        this.stopWatchSinceUserActionStarted = stopWatchSinceUserActionStarted;
    }

    public static UserAction actionIn(Activity activityWhereItWasInitiated) {
        return new UserAction(new InitiatedFromActivity(activityWhereItWasInitiated));
    }

    /**
     * Reuses the earlier action's timestamp and stopwatch, so time since the action started keeps
     * counting when it continues into another activity; only the Kind changes.
     */
    public static UserAction actionIn(Activity activityWhereItWasInitiated, UserAction userAction) {
        return new UserAction(
            new InitiatedFromActivity(activityWhereItWasInitiated),
            userAction.timeSinceEpochOf1970,
            userAction.stopWatchSinceUserActionStarted
        );
    }

    public static UserAction actionInOS(StartType isFirstStart) {
        return new UserAction(new UserActionInOS(isFirstStart));
    }

    public static UserAction unknownAction() {
        return new UserAction(new UnknownAction());
    }

    public Kind getKind() {
        return kind;
    }

    public static UserAction resumeFromStorage() {
        return new UserAction(new ResumeFromStorage());
    }

    public static UserAction resumedFromPaused() {
        return new UserAction(new ResumeFromBackground());
    }

    @Override
    public StopWatch stopWatchSinceUserActionStarted() {
        return stopWatchSinceUserActionStarted;
    }

    @Override
    public Milliseconds getTimeSinceEpochOf1970() {
        return timeSinceEpochOf1970;
    }

    /**
     * Describes the action by its Kind's text, for example Resume from storage.
     */
    @Override
    public String toString() {
        return kind.toString();
    }

    private static final class UnknownAction extends UserAction.Kind {
        @Override
        public String toString() {
            return "Unknown action";
        }
    }

    public static UserAction ofKind(Kind kind) {
        return new UserAction(kind);
    }

    /**
     * True only when the Kind marks a notification-click placeholder, as NotificationClickAction
     * does.
     */
    @Override
    public boolean isNotificationAction() {
        return kind.isPlaceHolderForUserClickedOnNotification();
    }

    /**
     * A notification action is sent as a single boolean extra under
     * NotificationClickAction.EXTRA_KEY. Any other event is stored whole through
     * ObjectAsExtraForSingleProcess under the key externalEvent.
     */
    public static void putInIntent(ExternalEvent externalEvent, Intent intent) {
        if (externalEvent.isNotificationAction()) {
            intent.putExtra(NotificationClickAction.EXTRA_KEY, true);
        } else {
            ObjectAsExtraForSingleProcess.put(intent, EXTERNAL_EVENT_EXTRA_KEY, externalEvent);
        }
    }

    @Override
    public boolean isFirstStartFromOS() {
        return kind.isFirstStartFromOS();
    }

    /**
     * Its Kind keeps the default placeholder check, so this event reports isNotificationAction as
     * false and putInIntent stores it whole rather than as the boolean extra.
     */
    public static ExternalEvent clickedOnNotification() {
        return new UserAction(new ClickedOnNotification());
    }

    private static final class ClickedOnNotification extends Kind {
        @Override
        public String toString() {
            return "Clicked on notification";
        }
    }

    private static final class ResumeFromBackground extends Kind {
        @Override
        public String toString() {
            return "Resume from background";
        }
    }

    private static final class ResumeFromStorage extends Kind {
        @Override
        public String toString() {
            return "Resume from storage";
        }
    }

    /**
     * Tells actionInOS whether this OS start is the first one; only FirstStart makes
     * isFirstStartFromOS true.
     */
    public enum StartType {
        FirstStart,
        NotFirstStart,
    }

    /**
     * Kind for actions started by the OS: isInitiatedFromOS is always true, and isFirstStartFromOS
     * depends on the StartType passed in.
     */
    private static final class UserActionInOS extends Kind {
        private final StartType isFirstStart;

        public UserActionInOS(StartType isFirstStart) {
            this.isFirstStart = isFirstStart;
        }

        @Override
        public boolean isInitiatedFromOS() {
            return true;
        }

        @Override
        public boolean isFirstStartFromOS() {
            return isFirstStart == StartType.FirstStart;
        }

        @Override
        public String toString() {
            return "Action initiated from the OS";
        }
    }

    public static final class InitiatedFromActivity extends Kind {
        private final Activity activity;

        public InitiatedFromActivity(Activity activityWhereItWasInitiated) {
            this.activity = activityWhereItWasInitiated;
        }

        public Activity getActivity() {
            return activity;
        }

        /**
         * Compares exact classes, so an activity whose class only extends activityClass does not
         * match.
         */
        @Override
        public <T extends Activity> boolean isInitiatedFrom(Class<T> activityClass) {
            return this.getActivity().getClass().equals(activityClass);
        }

        @Override
        public String toString() {
            return String.format("Action initiated from %s", activity);
        }
    }

    /**
     * Kind of user actions.
     */
    public static abstract class Kind {
        public boolean isInitiatedFromOS() {
            return false;
        }

        /**
         * Whether the action was initiated from an activity of the given {@link Class}.
         */
        public <T extends Activity> boolean isInitiatedFrom(Class<T> activityClass) {
            return false;
        }

        public boolean isFirstStartFromOS() {
            return false;
        }

        /**
         * NotificationClickAction overrides this to return true; the kinds nested in this class
         * keep false.
         */
        public boolean isPlaceHolderForUserClickedOnNotification() {
            return false;
        }
    }
}
