/*
 * Groups notifications: every pool except UNIQUE shares one notification id, its ordinal.
 */
package com.amazon.myhabit.notifications;

public enum NotificationPool {
    UNKNOWN,SALE_IS_STARTING, ITEM_IS_EXPIRING,UNIQUE
}
