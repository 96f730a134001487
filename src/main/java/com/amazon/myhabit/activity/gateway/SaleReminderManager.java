/*
 * Keeps the user's reminders for upcoming sales in one shared instance holding a map from start
 * time to the set of sales starting then; load restores the map from a private file and save
 * writes it back. Each start-time group has one alarm. Scheduling or cancelling a sale first
 * cancels the group's alarm, then changes the set, then schedules a fresh alarm whose notification
 * names the sale when it is alone or points to the gateway when there are several. Changes reach
 * the file only through save. scheduleReminder, cancelReminder, load and save all take the
 * class-object lock.
 */
package com.amazon.myhabit.activity.gateway;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.myhabit.ApplicationEx;
import com.amazon.myhabit.activity.BrowseSaleActivity;
import com.amazon.myhabit.browse.models.Sale;
import com.amazon.myhabit.events.external.NotificationClickAction;
import com.amazon.myhabit.events.external.UserAction;
import com.amazon.myhabit.logging.det.MetricLoggerFactory;
import com.amazon.myhabit.models.DepartmentKey;
import com.amazon.myhabit.notifications.AlarmManagerHelper;
import com.amazon.myhabit.notifications.NotificationPool;
import com.amazon.myhabit.notifications.NotificationReceiver;
import com.amazon.myhabit.notifications.Notifications;
import com.amazon.myhabit.print.CollectionPrinter;
import com.amazon.myhabit.sales.model.SaleModel;
import com.amazon.myhabit.storage.PrivateStorage;
import com.amazon.myhabit.time.Milliseconds;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class SaleReminderManager {
    private static final String TAG = "SalesReminder";
    /**
     * Keys are sale start times; a sale finds its group only if Milliseconds built from the same
     * start time are equal as map keys. Sets are removed once empty, by cancelReminder or by
     * pruning in save.
     */
    private final HashMap<Milliseconds, HashSet<SaleSummary>> reminderTimeToSales;

    public static interface Listener {
        void saleRemindersAreLoaded(SaleReminderManager salesReminder);
    }

    /**
     * Written into the storage file. Identity is the sale id alone, so equals, hashCode and set
     * membership ignore department, title and start time.
     */
    public static final class SaleSummary implements Serializable {
        /**
         * Kept fixed so maps written earlier by save still deserialize into this class under Java
         * serialization; field changes must stay compatible with it.
         */
        private static final long serialVersionUID = -2947959850620512336L;
        private String departmentKey;
        private String saleId;
        private final String title;
        private final long startTime;

        public SaleSummary(SaleModel sale) {
            this.departmentKey = sale.getDepartmentKey().getTextualRepresentation();
            this.saleId = sale.getSale().getId();
            title = sale.getSale().getTitle();
            // Stored as a plain long of milliseconds and wrapped again by getStartTime.
            startTime = getSaleStartTimeAsMilliseconds(sale).getAmountOfTimeInMilliseconds();
        }

        @Override
        public boolean equals(Object otherObject) {
            return otherObject instanceof SaleSummary && ((SaleSummary) otherObject).getId().equals(getId());
        }

        @Override
        public int hashCode() {
            return getId().hashCode();
        }

        private String getId() {
            return saleId;
        }

        @Override
        public String toString() {
            return String.format("%s@%s(%s)", getId(), startTime, getTitle());
        }

        /**
         * Builds a fresh Sale from the stored department key text and id; the single-sale
         * notification opens this sale.
         */
        public Sale getSale() {
            return new Sale(new DepartmentKey(departmentKey), saleId);
        }

        public String getTitle() {
            return title;
        }

        public Milliseconds getStartTime() {
            return new Milliseconds(startTime);
        }
    }

    private static final String filenameInStorage = "SalesReminder.v1";

    private static volatile SaleReminderManager instance;

    SaleReminderManager(HashMap<Milliseconds, HashSet<SaleSummary>> reminderTimeToSales) {
        this.reminderTimeToSales = reminderTimeToSales;
    }

    /**
     * True only if a group exists at the sale's start time and holds a summary with the same id; a
     * reminder stored under a different start time is not found.
     */
    public boolean hasReminderForSale(SaleModel upcomingSale) {
        HashSet<SaleSummary> salesAtSameTime = getSaleRemindersAtSameTime(upcomingSale);
        return salesAtSameTime != null && salesAtSameTime.contains(new SaleSummary(upcomingSale));
    }

    public void scheduleReminder(Context context, SaleModel upcomingSale) {
        // The lock covers the read-modify-write of the map and the set, as in cancelReminder, load
        // and save.
        synchronized (SaleReminderManager.class) {
            HashSet<SaleSummary> salesAtSameTime = getSaleRemindersAtSameTime(upcomingSale);
            Milliseconds saleStartTime = getSaleStartTimeAsMilliseconds(upcomingSale);

            if (salesAtSameTime == null) {
                salesAtSameTime = new HashSet<SaleSummary>();
                reminderTimeToSales.put(saleStartTime, salesAtSameTime);
            }

            // The old alarm is cancelled before the set grows, so its PendingIntent is rebuilt
            // from the same contents it was scheduled with. For a brand-new group the set is empty
            // and this does nothing.
            cancelReminderForGroup(context, saleStartTime, salesAtSameTime);

            // add returns false when a summary with the same id is already present; this is only
            // reported, and the group alarm is still rescheduled below.
            if (!salesAtSameTime.add(new SaleSummary(upcomingSale))) {
                ApplicationEx.getCurrent().shouldNotHappen("Tried to schedule a reminder for %s, yet a reminder already existed",
                        upcomingSale);
            }

            // Example: with one sale at a time the alarm shows that sale's own notification;
            // adding a second sale at the same time replaces it with the generic multiple-sales
            // one.
            scheduleReminderForGroup(context, saleStartTime, salesAtSameTime);
        }

        // Logged outside the lock, once per call, even when the add was a duplicate.
        MetricLoggerFactory.getInstance().addMetric("I", "Upcoming", "ReminderSet", "");
    }

    public void cancelReminder(Context context, SaleModel upcomingSale) {
        synchronized (SaleReminderManager.class) {
            Milliseconds saleStartTime = getSaleStartTimeAsMilliseconds(upcomingSale);
            HashSet<SaleSummary> salesAtSameTime = getSaleRemindersAtSameTime(upcomingSale);

            if (salesAtSameTime != null) {
                // Cancel, then remove, then reschedule what remains. If the set became empty, its
                // map entry is dropped and scheduleReminderForGroup does nothing, so no alarm is
                // left for that time.
                cancelReminderForGroup(context, saleStartTime, salesAtSameTime);

                if (salesAtSameTime.remove(new SaleSummary(upcomingSale))) {
                    if (salesAtSameTime.isEmpty()) {
                        reminderTimeToSales.remove(saleStartTime);
                    }
                } else {
                    ApplicationEx.getCurrent().shouldNotHappen("Tried to cancel a reminder for %s, yet a reminder didn't exist",
                            upcomingSale);
                }

                scheduleReminderForGroup(context, saleStartTime, salesAtSameTime);
            } else {
                ApplicationEx.getCurrent().shouldNotHappen(
                        "Tried to cancel a reminder for %s, yet a reminder didn't exist (neither a sale group at that time)",
                        upcomingSale);
            }
        }
    }

    /**
     * Empty groups are skipped, so no alarm is scheduled for an empty set.
     */
    void scheduleReminderForGroup(Context context, Milliseconds salesStartingTime, HashSet<SaleSummary> salesAtSameTime) {
        if (!salesAtSameTime.isEmpty()) {
            getDelayedExecution().scheduleAlarm(context, salesStartingTime,
                    createReminderForGroup(context, salesStartingTime, salesAtSameTime));
        }
    }

    private void cancelReminderForGroup(Context context, Milliseconds salesStartTime, HashSet<SaleSummary> salesAtSameTime) {
        if (!salesAtSameTime.isEmpty()) {
            getDelayedExecution().cancelScheduledAlarm(context, createReminderForGroup(context, salesStartTime, salesAtSameTime));
        }
    }

    private static Milliseconds getSaleStartTimeAsMilliseconds(SaleModel sale) {
        return new Milliseconds(sale.getSale().getStart().getTime());
    }

    private HashSet<SaleSummary> getSaleRemindersAtSameTime(SaleModel sale) {
        return reminderTimeToSales.get(getSaleStartTimeAsMilliseconds(sale));
    }

    /**
     * The ticker text is the R.string.a_specific_event_is_starting format filled with the sale
     * title, and the notification time is the stored start time.
     */
    private Notification buildSingleSaleReminder(Context context, SaleSummary upcomingSale) {
        Intent viewSale = intentToStartSale(context, upcomingSale);
        String saleTitle = upcomingSale.getTitle();
        String tickerText = String.format(StringUtil.getDisplayString(R.string.a_specific_event_is_starting), saleTitle);
        Milliseconds notificationTime = upcomingSale.getStartTime();

        return buildReminder(context, viewSale, tickerText, notificationTime);
    }

    protected Intent intentToStartSale(Context context, SaleSummary upcomingSale) {
        return BrowseSaleActivity.intentToStart(context, upcomingSale.getSale(), getNotificationClickAction());
    }

    private static UserAction getNotificationClickAction() {
        return UserAction.<NotificationClickAction> ofKind(new NotificationClickAction());
    }

    /**
     * Used when two or more sales share a start time: generic text and an intent to the
     * active-sales gateway instead of one sale.
     */
    private Notification buildMultipleSalesReminder(Context context, Milliseconds salesStartingTime) {
        Intent viewSale = intentToShowGateway(context);
        String tickerText = StringUtil.getDisplayString(R.string.starting_event);

        return buildReminder(context, viewSale, tickerText, salesStartingTime);
    }

    protected Intent intentToShowGateway(Context context) {
        return new ActiveSalesActivity.Starter(context, getNotificationClickAction()).getIntent();
    }

    private Notification buildReminder(Context context, Intent viewSaleOrSalesIntent, String tickerText, Milliseconds notificationTime) {
        String title = StringUtil.getDisplayString(R.string.app_name);
        // The clock-based request code differs between builds, so each content PendingIntent is
        // distinct from earlier ones with the same intent; the cast keeps only the low 32 bits.
        int requestCode = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, viewSaleOrSalesIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        return getNotifications().build(context, tickerText, tickerText, title, pendingIntent, notificationTime);
    }

    /**
     * Like intentToStartSale, intentToShowGateway and intentToShow, this protected factory lets a
     * subclass replace how reminders are built.
     */
    protected Notifications getNotifications() {
        return new Notifications();
    }

    private PendingIntent createReminderForGroup(Context context, Milliseconds salesStartTime, HashSet<SaleSummary> salesAtSameTime) {
        Notification notification;

        // A group of exactly one gets a sale-specific notification, and any larger group gets the
        // generic one.
        if (salesAtSameTime.size() == 1) {
            SaleSummary upcomingSale = salesAtSameTime.iterator().next();
            notification = buildSingleSaleReminder(context, upcomingSale);
            Log.d(TAG, "Created notification for single sale: " + upcomingSale);
        } else {
            notification = buildMultipleSalesReminder(context, salesStartTime);
            Log.d(TAG, "Created notification for multiple sales: " + CollectionPrinter.printCommaSeparated(salesAtSameTime));
        }

        return intentToShow(context, salesStartTime, notification);
    }

    protected PendingIntent intentToShow(Context context, Milliseconds salesStartTime, Notification notification) {
        // The request code is the start time narrowed to int (its low 32 bits), and the pool is
        // SALE_IS_STARTING.
        return NotificationReceiver.intentToShow(context, salesStartTime, NotificationPool.SALE_IS_STARTING,
                (int) salesStartTime.getAmountOfTimeInMilliseconds(), notification);
    }

    /**
     * @param storage
     *            should not be null
     */
    public static SaleReminderManager load(Context storage) {
        // Double-checked lazy init: the volatile field lets the unlocked first check see a fully
        // built instance. After the first successful call the context passed in is ignored. A null
        // result from storage starts an empty map.
        if (instance == null) {
            synchronized (SaleReminderManager.class) {
                if (instance == null) {
                    // Unchecked cast; the file must hold a map in the form save writes.
                    HashMap<Milliseconds, HashSet<SaleSummary>> timeToSalesIdsToBeRemindedOf = (HashMap<Milliseconds, HashSet<SaleSummary>>) PrivateStorage.readObjectFromFile(
                            storage, filenameInStorage);
                    if (timeToSalesIdsToBeRemindedOf == null) {
                        timeToSalesIdsToBeRemindedOf = new HashMap<Milliseconds, HashSet<SaleSummary>>();
                    }

                    instance = new SaleReminderManager(timeToSalesIdsToBeRemindedOf);
                }
            }
        }

        return instance;
    }

    /**
     * load runs on a background thread, and onPostExecute hands the result to the listener on the
     * main thread. If the instance already exists, load returns it at once.
     */
    public static void loadAsync(final Context context, final Listener listener) {
        new AsyncTask<Void, Void, SaleReminderManager>() {
            @Override
            protected SaleReminderManager doInBackground(Void... params) {
                return load(context);
            }

            @Override
            protected void onPostExecute(SaleReminderManager salesReminder) {
                listener.saleRemindersAreLoaded(salesReminder);
            }
        }.execute();
    }

    /**
     * The write runs on a background thread, so the call returns before the file is written.
     * Pruning removes past and empty groups from memory as well as from the file.
     */
    public void save(final Context context) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The same lock as load() keeps pruning and writing from overlapping the first
                // load. Scheduling and cancelling reminders take this lock as well.
                synchronized (SaleReminderManager.class) {
                    prunePastAndEmptyReminders();
                    PrivateStorage.witeObjectToFile(context, reminderTimeToSales, filenameInStorage);
                    return null;
                }
            }
        }.execute();
    }

    /**
     * iterator.remove lets entries be dropped during the walk without a
     * ConcurrentModificationException. A group is dropped when its start time is past or its set
     * is empty.
     */
    private void prunePastAndEmptyReminders() {
        Iterator<Map.Entry<Milliseconds, HashSet<SaleSummary>>> iterator = reminderTimeToSales.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Milliseconds, HashSet<SaleSummary>> entry = iterator.next();
            if (entry.getKey().isInThePast() || entry.getValue().isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Schedules an alarm for every non-empty group in memory, including past groups not yet pruned
     * by save.
     */
    public void rescheduleAllNotifications(Context context) {
        Log.d(TAG, "Reinstalling all notifications");
        for (Map.Entry<Milliseconds, HashSet<SaleSummary>> entry : reminderTimeToSales.entrySet()) {
            scheduleReminderForGroup(context, entry.getKey(), entry.getValue());
            Log.d(TAG, String.format("Rescheduling notification (due to reboot) for: %s", entry.getKey()));
        }
    }

    @Override
    public String toString() {
        return reminderTimeToSales.toString();
    }

    HashMap<Milliseconds, HashSet<SaleSummary>> getReminderTimeToSales() {
        return reminderTimeToSales;
    }

    /**
     * Clears the singleton so the next load reads storage again.
     */
    static void resetInstance() {
        instance = null;
    }

    /**
     * Returns a new helper on each call; being package-private, it can be replaced by a subclass
     * in the same package.
     */
    AlarmManagerHelper getDelayedExecution() {
        return new AlarmManagerHelper();
    }
}
