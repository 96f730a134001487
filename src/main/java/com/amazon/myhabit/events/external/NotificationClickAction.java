package com.amazon.myhabit.events.external;

/**
 * Allow sending a place holder in the intent for a user clicking on a notification.
 */
public final class NotificationClickAction extends UserAction.Kind {
    public static final String EXTRA_KEY = "placeholderForUserClickedOnNotification";

    @Override
    public boolean isPlaceHolderForUserClickedOnNotification() {
        return true;
    }
}
